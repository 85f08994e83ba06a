/*
 * Checks that each switch, sound and mode chosen on the vehicle's notification list or its detail
 * screens reaches the server, and shows again when the screen is reopened or recreated. Most tests
 * get the screen through notifications. settings reads the demo vehicle's stored activity settings
 * afresh on every call, so each wait polls the server's current state. Detail screens replace the
 * list, and back returns to it.
 */
package io.moj.mobile.android.motion.ui.settings.notifications

import android.content.Intent
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import io.moj.mobile.android.motion.AppTest
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.settingsFromDrawer
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.tap
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.tapInDrawer
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.texts
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.waitFor
import io.moj.mobile.android.motion.ui.settings.SettingsActivity
import io.moj.mobile.android.motion.ui.settings.notifications.vehicle.SettingsNotificationDisturbanceFragment
import io.moj.mobile.android.motion.ui.settings.notifications.vehicle.SettingsNotificationSpeedFragment
import io.moj.mobile.android.motion.ui.settings.notifications.vehicle.v2.SettingsVehicleSmartFuelNotificationFragment
import io.moj.mobile.android.motion.ui.settings.notifications.vehicle.v2.seatbelt.SettingsSeatbeltNotificationFragment
import io.moj.mobile.android.motion.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.host.StartApp

/** The vehicle's notification settings, reached from home's drawer "Notifications" after a signed-in start. */
@RunWith(RobolectricTestRunner::class)
class VehicleNotificationsTest : AppTest() {

    /**
     * Null until the app has stored settings for the vehicle, hence the ?. in each test's first
     * wait.
     */
    private val settings = { server.activitySettingsOf(demo.vehicleId) }

    /** Signs in, starts the app from its start screen (home; [before] it) and taps the drawer's "Notifications". */
    private fun notifications(before: () -> Unit = {}): SettingsActivity {
        signIn()
        before()
        val home = StartApp.run(app, Intent(app, SplashActivity::class.java), hops = 1)
        return settingsFromDrawer(home, R.string.nav_notifications)
    }

    @Test
    fun togglesAndSoundsAreStoredAndShownAgain() {
        val list = notifications()
        // a vehicle without settings gets the defaults (every notification on)
        waitFor { settings()?.get("EnableSpeedActivity")?.asBoolean == true }
        // Looks a list row up by id on each call, so it sees the views as they are now.
        val row = { id: Int -> list.findViewById<View>(id) }
        waitFor { row(R.id.container_trip_start).findViewById<SwitchCompat>(R.id.switch_value).isChecked }

        // Tapping the trip start row turns that notification off on the server.
        tap(list, app.getString(R.string.settings_notifications_trip_start))
        waitFor { settings()!!.get("EnableTripStartActivity").asBoolean == false }

        tap(list, app.getString(R.string.settings_notifications_speed_limit))
        // The speed limit row opens its own screen in place of the list.
        assertEquals(SettingsNotificationSpeedFragment::class.java, list.getFragment().javaClass)
        waitFor { texts(list).contains(app.getString(R.string.notification_sound_none)) }
        tap(list, app.getString(R.string.notification_sound_none))
        // The chosen sound goes to the user's storage, not to the vehicle's activity settings.
        waitFor { server.storageOf("users", demo.userId)["Motion.Sound.Vehicles"]?.contains("NoSound") == true }
        list.getFragment().requireView().findViewById<SwitchCompat>(R.id.switch_value).performClick()
        waitFor { settings()!!.get("EnableSpeedActivity").asBoolean == false }
        // Turning speed off leaves the other notifications as they were.
        assertEquals(true, settings()!!.get("EnableDisturbanceActivity").asBoolean)

        list.onBackPressed()
        // Back on the list, the speed row reads off and the trip start switch has stayed off.
        waitFor { row(R.id.container_speed_limit).findViewById<TextView>(R.id.txt_subtitle).text == app.getString(R.string.off) }
        assertEquals(false, row(R.id.container_trip_start).findViewById<SwitchCompat>(R.id.switch_value).isChecked)
        tap(list, app.getString(R.string.settings_notifications_speed_limit))
        val speed = list.getFragment().requireView()
        // The reopened speed screen loads its state from the server, which is off.
        waitFor { !speed.findViewById<SwitchCompat>(R.id.switch_value).isChecked }
        speed.findViewById<SwitchCompat>(R.id.switch_value).performClick()
        waitFor { settings()!!.get("EnableSpeedActivity").asBoolean }
        val sounds = speed.findViewById<RadioGroup>(R.id.radio_group_sounds)
        // checkedRadioButtonId is -1 while nothing is checked, so the lookup gives null and the
        // wait goes on until None is checked again.
        waitFor { app.getString(R.string.notification_sound_none) == sounds.findViewById<RadioButton>(sounds.checkedRadioButtonId)?.text }
    }

    @Test
    fun anMr1DeviceOffersSeatbeltsPerSeatAndDisturbancesHaveTheirScreen() {
        val list = notifications {
            // Gives the demo vehicle's device MR1 firmware, which the test expects to bring the
            // seatbelts row. hostUpdateServices runs before the app starts.
            server.changeMojio(server.mojioOf(demo.vehicleId)!!.get("Id").asString, mapOf("MainFirmwareVersion" to "MR1-3.10"))
            StartApp.hostUpdateServices(app)
        }
        waitFor { settings()?.get("EnableDisturbanceActivity")?.asBoolean == true }
        waitFor { texts(list).contains(app.getString(R.string.settings_notifications_seatbelts)) }
        tap(list, app.getString(R.string.settings_notifications_seatbelts))
        assertEquals(SettingsSeatbeltNotificationFragment::class.java, list.getFragment().javaClass)
        waitFor { texts(list).contains(app.getString(R.string.settings_notifications_passenger)) }
        tap(list, app.getString(R.string.settings_notifications_passenger))
        // Only the passenger's seat is turned off; the driver's stays on.
        waitFor { settings()!!.get("EnablePassengerSeatbeltEngagedActivity")?.asBoolean == false }
        assertEquals(true, settings()!!.get("EnableDriverSeatbeltEngagedActivity").asBoolean)

        list.onBackPressed()
        // The disturbance row opens its own screen, with its switch in the root view.
        tap(list, app.getString(R.string.settings_notifications_disturbance))
        assertEquals(SettingsNotificationDisturbanceFragment::class.java, list.getFragment().javaClass)
        list.getFragment().requireView().findViewById<SwitchCompat>(R.id.switch_value).performClick()
        waitFor { settings()!!.get("EnableDisturbanceActivity").asBoolean == false }
    }

    @Test
    fun theSeatbeltScreenIsRestoredWhenTheActivityIsRecreated() {
        signIn()
        // Same MR1 setup as above. It is done here without notifications so the settings activity
        // comes from a controller that recreate works on.
        server.changeMojio(server.mojioOf(demo.vehicleId)!!.get("Id").asString, mapOf("MainFirmwareVersion" to "MR1-3.10"))
        StartApp.hostUpdateServices(app)
        tapInDrawer(StartApp.run(app, Intent(app, SplashActivity::class.java), hops = 1), R.string.nav_notifications)
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, StartApp.awaitStarted(app)!!).setup()
        waitFor { texts(settings.get()).contains(app.getString(R.string.settings_notifications_seatbelts)) }
        tap(settings.get(), app.getString(R.string.settings_notifications_seatbelts))
        // as at a rotation: the fragment manager creates the shown screen anew
        settings.recreate()
        // The seatbelt screen, not the list, must come back after recreation.
        assertEquals(SettingsSeatbeltNotificationFragment::class.java, settings.get().getFragment().javaClass)
    }

    @Test
    fun theFuelRowChoosesTheLowFuelOrTheSmartFuelNotification() {
        val list = notifications()
        // A vehicle without settings starts on the Low fuel mode.
        waitFor { settings()?.get("LowFuelActivityMode")?.asString == "Low" }
        tap(list, app.getString(R.string.overview_fuel))
        assertEquals(SettingsVehicleSmartFuelNotificationFragment::class.java, list.getFragment().javaClass)
        // The radio in row i of the screen's fuel list; null while that row is not laid out.
        val radio = { i: Int -> list.getFragment().requireView().findViewById<RecyclerView>(R.id.recycler_fuel_type).getChildAt(i)?.findViewById<RadioButton>(R.id.radio) }
        // the screen's choice is stored only once the vehicle's settings are loaded, which checks the low fuel one
        waitFor { radio(0)?.isChecked == true }
        tap(list, app.getString(R.string.settings_notifications_smart_fuel))
        waitFor { settings()!!.get("LowFuelActivityMode").asString == "Smart" }

        list.onBackPressed()
        tap(list, app.getString(R.string.overview_fuel))
        // On reopening, the second row, smart fuel, is checked from the stored mode.
        waitFor { radio(1)?.isChecked == true }
    }
}
