/*
 * Runs the geofence flow end to end. Two seeded geofences must be drawn as circles on home's map.
 * The geofence screen then lists them, adds one at the stubbed geocoder place, renames one and
 * deletes another, checking the server after each change. circlesOf reads any screen's map through
 * the Google map shadows. Server order matters: the new geofence comes last and the renamed one
 * stays first.
 */
package io.moj.mobile.android.motion.ui.settings.geofence

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import io.moj.mobile.android.motion.AppTest
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.home.HomeFragment
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.tapInDrawer
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.tap
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.texts
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.waitFor
import io.moj.mobile.android.motion.ui.shared.addressPicker.LocationPickerDialogFragment
import io.moj.mobile.android.motion.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import standin.host.ShadowGeocoderService
import standin.host.ShadowGoogleMap
import standin.host.ShadowSupportMapFragment
import standin.host.StartApp

/** Geofences, reached from home's drawer after a signed-in start; home's map draws them. */
@RunWith(RobolectricTestRunner::class)
class GeofenceTest : AppTest() {

    /**
     * Circles drawn by the map fragment that the given screen holds in container_map.
     */
    private fun circlesOf(screen: Fragment) = Shadow.extract<ShadowGoogleMap>(Shadow.extract<ShadowSupportMapFragment>(
        screen.childFragmentManager.findFragmentById(R.id.container_map)).map).circles

    @Test
    fun listsAddsEditsAndDeletesGeofencesWhichHomeDrawsOnItsMap() {
        // Two geofences on the demo vehicle, told apart by latitude so each circle can be matched
        // to its geofence.
        signIn { demo ->
            for ((name, lat) in listOf("School" to 49.26, "Office" to 49.29)) server.seedGeofence(demo.userId,
                mapOf("Name" to name, "AssetIds" to listOf(demo.vehicleId), "Region" to mapOf("Lat" to lat, "Lng" to -123.1, "Radius" to 300.0)))
        }
        // Stub geocoder result that the address picker shows and that gives the new geofence its
        // centre.
        ShadowGeocoderService.place("Canada Place, Vancouver", 49.2827, -123.1207)
        val home = StartApp.run(app, Intent(app, SplashActivity::class.java), hops = 1) as FragmentActivity
        val circles = circlesOf(home.supportFragmentManager.findFragmentByTag(HomeFragment.TAG)!!)
        // The same list object is polled, so the wait relies on the shadow adding circles to it as
        // home draws them.
        waitFor { circles.size == 2 }
        assertEquals(listOf(49.26, 49.29), circles.map { it.center.latitude })

        tapInDrawer(home, R.string.nav_geofences)
        val geofences = Robolectric.buildActivity(GeofenceActivity::class.java, StartApp.awaitStarted(app)).setup().get()
        waitFor { texts(geofences).containsAll(listOf("School", "Office")) }

        tap(geofences, app.getString(R.string.geofence_add))
        waitFor { // the picker offers the vehicle's place once the screen has read where it is
            tap(geofences, app.getString(R.string.geofence_search_address))
            val picker = geofences.supportFragmentManager.findFragmentByTag(LocationPickerDialogFragment.TAG) as DialogFragment
            // While the vehicle's place is hidden, the picker is dismissed and the poll returns
            // false, so the next poll reopens it.
            picker.dialog!!.findViewById<View>(R.id.container_vehicle_location).takeIf { it.visibility == View.VISIBLE }?.performClick() ?: picker.dismiss().let { false }
        }
        waitFor { texts(geofences).contains("Canada Place, Vancouver") }
        tap(geofences, app.getString(R.string.save))
        waitFor { texts(geofences).containsAll(listOf("School", "Office", "Canada Place")) }
        val added = server.geofencesOf(demo.userId).last()
        assertEquals(49.2827, added.getAsJsonObject("Region").get("Lat").asDouble, 1e-4)
        // No radius was chosen, so the saved geofence must carry 500.
        assertEquals(500.0, added.getAsJsonObject("Region").get("Radius").asDouble, 0.0)
        assertEquals(demo.vehicleId, added.getAsJsonArray("AssetIds").single().asString)

        tap(geofences, "School")
        waitFor { geofences.findViewById<EditText>(R.id.edit_name)?.text.toString() == "School" }
        // The edit screen's own map draws only the opened geofence. circlesOf is called anew on
        // each poll because that fragment belongs to the edit screen.
        waitFor { circlesOf(geofences.getFragment()).singleOrNull()?.center?.latitude == 49.26 }
        geofences.findViewById<EditText>(R.id.edit_name).setText("Kids' school")
        tap(geofences, app.getString(R.string.save))
        waitFor { texts(geofences).containsAll(listOf("Kids' school", "Office")) }
        // Renaming keeps the geofence first in the server's list.
        waitFor { "Kids' school" == server.geofencesOf(demo.userId).first().get("Name").asString }

        val rows = geofences.findViewById<RecyclerView>(R.id.recycler_view)
        // Back leaves the selection, not the screen
        rows.children.first { it.findViewById<TextView>(R.id.txt_title).text == "Office" }.performLongClick()
        geofences.onBackPressed()
        // Both checks in one assertion: the screen is still open, and the delete action left with
        // the selection.
        assertEquals(listOf(false, false), listOf(geofences.isFinishing, texts(geofences).contains(app.getString(R.string.geofence_delete))))
        rows.children.first { it.findViewById<TextView>(R.id.txt_title).text == "Office" }.performLongClick()
        tap(geofences, app.getString(R.string.geofence_delete))
        waitFor { !texts(geofences).contains("Office") }
        // Only Office is removed, and the rest keep their order.
        assertEquals(listOf("Kids' school", "Canada Place"), server.geofencesOf(demo.userId).map { it.get("Name").asString })
    }
}
