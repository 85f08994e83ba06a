/*
 * Drives the car profile screens under Robolectric against the test server, checking both what the
 * screens show and what the server stored. start runs before each test. It gives the demo car
 * Honda Accord 2003 VIN details and seeds a second, offline vehicle whose id goes to oldCar. Each
 * test then reaches the car screen through openProfile. Robolectric does not launch activities
 * started by others, so every screen the app opens is built by hand from StartApp.awaitStarted and
 * then waited on for its text. rowOf finds a control inside a list row by the text that row shows.
 */
package io.moj.mobile.android.motion.ui.settings.cars

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import io.moj.mobile.android.motion.AppTest
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.home.selector.AssetSelectorActivity
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.editDialog
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.save
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.tap
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.texts
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.waitFor
import io.moj.mobile.android.motion.ui.settings.cars.edit.CarActivity
import io.moj.mobile.android.motion.ui.settings.cars.edit.image.CarImageSelectionActivity
import io.moj.mobile.android.motion.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.host.StartApp

/** The car profile, reached from home's vehicle selector after a signed-in start. */
@RunWith(RobolectricTestRunner::class)
class CarProfileTest : AppTest() {

    /**
     * Id the server gave the seeded "Old car" vehicle. The merge test uses it as the car to merge
     * away and as its trip's owner.
     */
    private lateinit var oldCar: String

    @Before
    fun start() {
        // Seeding happens inside signIn's block, so the data is on the server before any screen
        // loads. The empty-name case later needs these VIN details to build "Honda Accord 2003".
        signIn { demo ->
            server.changeVehicle(demo.vehicleId, mapOf("VinDetails" to mapOf("Make" to "Honda", "Model" to "Accord", "Year" to 2003)))
            oldCar = server.seedVehicle(demo.userId, mapOf("Name" to "Old car", "VehicleStatus" to mapOf("Status" to "Offline")))
        }
    }

    @Test
    fun renamesTheCarAnEmptyNameGivingItsMakeModelAndYearAndChoosesItsPictureAndColour() {
        // Seeds two pictures for the car's year, make and model, and keeps the id of the second
        // one, Silver, which the colour list's position 1 must pick.
        val silver = listOf("Blue" to "#1f3a93", "Silver" to "#c0c0c0").map { (color, rgb) -> server.seedCatalogPicture("2003", "Honda", "Accord", color, rgb) }[1]
        // A picture for another make and model, which must not stand in for this car's picture.
        server.seedCatalogPicture("2019", "Mazda", "3", "Red", "#aa0000")
        val car = openProfile().second
        // Two renames in turn: an empty name must come back as make, model and year, and a typed
        // name must be kept as it is.
        for ((typed, name) in listOf("" to "Honda Accord 2003", "Weekend car" to "Weekend car")) {
            // Taps whichever name the screen shows now: "Family car" on the first pass, "Honda
            // Accord 2003" on the second.
            tap(car, texts(car).first { it == "Family car" || it == "Honda Accord 2003" })
            save(editDialog(car), typed)
            // Waits for both the server's copy and the screen, so the next pass finds the new name
            // to tap.
            waitFor { server.vehiclesOf(demo.userId).any { it.get("Name").asString == name } && texts(car).contains(name) }
        }

        car.findViewById<View>(R.id.car_details_edit).performClick()
        val picker = Robolectric.buildActivity(CarImageSelectionActivity::class.java, StartApp.awaitStarted(app)).setup().get()
        val shown = { listOf(R.id.txt_make, R.id.txt_year, R.id.txt_model).map { picker.findViewById<TextView>(it).text.toString() } }
        // The picker fills make, year and model from the VIN details set in start.
        waitFor { shown() == listOf("Honda", "2003", "Accord") }
        // The button opens the colours once the model's picture is found.
        val colours = { (ShadowDialog.getLatestDialog() as? AlertDialog)?.listView }
        // Until the dialog shows, each poll clicks the button again. The trailing && false keeps
        // the poll false after a click, so only a shown dialog ends the wait.
        waitFor { colours() != null || picker.findViewById<View>(R.id.btn_select_color).performClick() && false }
        colours()!!.performItemClick(null, 1, 0)
        waitFor { picker.isFinishing }
        // Picture and colour land in the user's "Motion.Vehicles" storage. The stored text doubles
        // as the failure message.
        val stored = server.storageOf("users", demo.userId).getValue("Motion.Vehicles")
        assertTrue(stored, stored.contains(silver) && stored.contains("#c0c0c0"))
    }

    @Test
    fun mergesTheDuplicateCarWithItsTripsIntoThisOne() {
        // A trip on the old car, which the merge must move onto the demo car.
        val trip = server.seedTrip(oldCar, mapOf("VehicleId" to oldCar, "StartTimestamp" to 1_000L, "EndTimestamp" to 2_000L))
        val (selector, car) = openProfile()
        // The selector must list the old car before the merge, so the final check that it is gone
        // means something.
        assertTrue(texts(selector).contains("Old car"))
        shadowOf(car).clickMenuItem(R.id.merge_car)
        waitFor { texts(car).contains("Old car") }
        // The radio comes from the old car's own row, found by its label.
        rowOf(car, "Old car", R.id.radio).performClick()
        car.findViewById<View>(R.id.btn_merge).performClick()
        waitFor { car.isFinishing }
        // Only the demo car is left on the server, and the trip now belongs to it.
        assertEquals(listOf(demo.vehicleId), server.vehiclesOf(demo.userId).map { it.get("Id").asString })
        assertEquals(demo.vehicleId, server.tripOf(trip)!!.get("VehicleId").asString)

        // Separately built activities pass no results to each other, so the car screen's result is
        // handed to the selector here.
        shadowOf(selector).receiveResult(car.intent, shadowOf(car).resultCode, shadowOf(car).resultIntent)
        waitFor { texts(selector).contains(app.getString(R.string.car_profile_merge_car_success)) }
        // the selector lists the merged-away car no more, with no sync
        waitFor { !texts(selector).contains("Old car") }
    }

    /** Home's selector, and the profile of the demo car opened by its row's edit button. */
    private fun openProfile(): Pair<Activity, Activity> {
        val home = StartApp.run(app, Intent(app, SplashActivity::class.java), hops = 1)
        home.findViewById<View>(R.id.btn_selector).performClick()
        val selector = Robolectric.buildActivity(AssetSelectorActivity::class.java, StartApp.awaitStarted(app)).setup().get()
        // The selector's rows load from the server, hence the wait before looking for the demo
        // car's row.
        waitFor { texts(selector).contains("Family car") }
        rowOf(selector, "Family car", R.id.btn_edit).performClick()
        val car = Robolectric.buildActivity(CarActivity::class.java, StartApp.awaitStarted(app)).setup().get()
        waitFor { texts(car).contains("Family car") }
        return selector to car
    }

    /** The view [id] of the list row that shows [text]. */
    private fun rowOf(activity: Activity, text: String, id: Int): View {
        // Depth-first search from v for the first TextView whose text equals text exactly; null
        // when none does.
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
            else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // !! throws when no view on the screen shows the text.
        val label = find(activity.window.decorView)!!
        // Climbs from the label's parent and stops at the nearest ancestor that holds id, so the
        // control comes from the label's own row rather than a neighbour's. first throws if no
        // ancestor holds it.
        return generateSequence(label.parent as View) { it.parent as? View }.first { it.findViewById<View>(id) != null }.findViewById(id)
    }
}
