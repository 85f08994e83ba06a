/*
 * Signs in with a vehicle whose fuel level and device Wi-Fi radio are set on `server`, opens home,
 * and checks the fuel screen's percentage and the Wi-Fi tile's on/off state. It then renames the
 * hotspot through the SSID dialog and switches the hotspot off, checking that each change reaches
 * `server` and comes back to the screen and the tile. It counts device-list requests before and
 * after the switch, so the final state must arrive without another poll.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.overview

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import io.moj.mobile.android.motion.AppTest
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.idle
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.tap
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.texts
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.waitFor
import io.moj.mobile.android.motion.ui.settings.SettingsActivity
import io.moj.mobile.android.motion.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import standin.host.StartApp
import java.time.Duration

/** The overview's fuel and Wi-Fi tiles of home after a signed-in start: the fuel level, and the hotspot's settings. */
@RunWith(RobolectricTestRunner::class)
class WifiAndFuelTest : AppTest() {

    @Test
    fun theFuelTileShowsTheLevelAndTheWifiTileChangesTheHotspot() {
        // The block runs inside sign-in, before home is started; the vehicle's device is looked
        // up, and its `Id` keys the change to the device.
        signIn { demo ->
            val mojioId = server.mojioOf(demo.vehicleId)!!.get("Id").asString
            // A level of 62.4 must show as "62%" on the fuel screen.
            server.changeVehicle(demo.vehicleId, mapOf("FuelLevel" to mapOf("Value" to 62.4)))
            // A `Status` of "Connected" is what makes the tile read as on below.
            server.changeMojio(mojioId, mapOf("WifiRadio" to mapOf("SSID" to "Family car hotspot", "Password" to "road-trip-42", "Status" to "Connected")))
        }
        StartApp.hostUpdateServices(app)
        val home = StartApp.run(app, Intent(app, SplashActivity::class.java), hops = 1)

        waitFor { texts(home).contains(app.getString(R.string.overview_wifi)) }
        val tiles = home.findViewById<RecyclerView>(io.moj.mobile.android.motion.generic.R.id.car_overview_menu)
        // The title view's content description carries the tile's on/off state; the tiles are read
        // again on each call, and `first` throws if no attached tile is titled Wi-Fi.
        fun wifiState() = (0 until tiles.childCount).map { tiles.getChildAt(it).findViewById<TextView>(R.id.item_decorated_title) }
            .first { it.text == app.getString(R.string.overview_wifi) }.contentDescription
        assertEquals(app.getString(R.string.overview_wifi_on), wifiState())
        tap(home, app.getString(R.string.overview_fuel))
        val fuel = Robolectric.buildActivity(SettingsActivity::class.java, StartApp.awaitStarted(app)!!).setup().get()
        waitFor { texts(fuel).contains("62%") }

        tap(home, app.getString(R.string.overview_wifi))
        val wifi = Robolectric.buildActivity(SettingsActivity::class.java, StartApp.awaitStarted(app)!!).setup().get()
        waitFor { texts(wifi).contains("Family car hotspot") }
        assertTrue(texts(wifi).contains(app.getString(R.string.settings_wifi_data_consumption, app.getString(R.string.app_name))))
        tap(wifi, app.getString(R.string.settings_wifi_ssid))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // A depth-first search for the first EditText under `v`, returning null when the tree has
        // none.
        fun edit(v: View): EditText? = v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { edit(g.getChildAt(it)) } }
        edit(dialog.window!!.decorView)!!.setText("Camper hotspot")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // The dialog's positive button must write the new SSID to the device on `server`.
        waitFor { server.mojioOf(demo.vehicleId)!!.getAsJsonObject("WifiRadio").get("SSID").asString == "Camper hotspot" }
        waitFor { texts(wifi).contains("Camper hotspot") }

        // The switch is flipped only after `server` lists a "mojios" stream for the user, so the
        // pushed change below has a stream to reach.
        waitFor { "mojios" in server.streamsOf(demo.userId) }
        // Counts requests for the device list; `before` is the count just before the switch is
        // flipped.
        val polls = { server.requests.count { it.path!!.startsWith("/v2/mojios?") } }
        val before = polls()
        wifi.findViewById<View>(R.id.container_master_switch).findViewById<SwitchCompat>(R.id.switch_value).performClick()
        // Switching off removes `Status` from the device's `WifiRadio`, while the password set at
        // sign-in is kept.
        waitFor { !server.mojioOf(demo.vehicleId)!!.getAsJsonObject("WifiRadio").has("Status") }
        assertEquals("road-trip-42", server.mojioOf(demo.vehicleId)!!.getAsJsonObject("WifiRadio").get("Password").asString)
        // the server pushes the changed device: the screen (which a reload of the cache may set back
        // until then) and home's tile follow at the update service's next write, with no poll
        waitFor(Duration.ofSeconds(3)) { !wifi.findViewById<View>(R.id.container_master_switch).findViewById<SwitchCompat>(R.id.switch_value).isChecked }
        waitFor(Duration.ofSeconds(3)) { wifiState() == app.getString(R.string.overview_wifi_off) }
        // The count is unchanged, so the screen and tile changed without a new device-list
        // request.
        assertEquals(before, polls())
    }
}
