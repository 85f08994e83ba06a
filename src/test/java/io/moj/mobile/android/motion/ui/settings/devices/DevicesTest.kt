/*
 * Checks that the devices screen lists the user's vehicles next to devices on no vehicle, opens a
 * device's settings from its vehicle's row, and shows the vehicle on a map. The seeding puts one
 * device on a new vehicle with a location and an Unplugged status and leaves a second device
 * loose. The test then walks drawer, list, settings and map, and reads the drawn marker through
 * the map shadows.
 */
package io.moj.mobile.android.motion.ui.settings.devices

import android.content.Intent
import io.moj.mobile.android.motion.AppTest
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.settingsFromDrawer
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.tap
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.texts
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.waitFor
import io.moj.mobile.android.motion.ui.settings.devices.map.DeviceMapFragment
import io.moj.mobile.android.motion.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import standin.host.ShadowGoogleMap
import standin.host.ShadowSupportMapFragment
import standin.host.StartApp

/** Devices, reached from home's drawer "Devices" after a signed-in start. */
@RunWith(RobolectricTestRunner::class)
class DevicesTest : AppTest() {

    @Test
    fun listsTheVehiclesAndLooseDevicesAndOpensADevicesSettingsAndMap() {
        signIn { demo ->
            val vanDevice = server.seedMojio(demo.userId, mapOf("IMEI" to "359000000000002"))
            server.seedVehicle(demo.userId, mapOf("Name" to "Camper van", "MojioId" to vanDevice,
                "Location" to StartApp.location(49.25, -123.1), "VehicleStatus" to mapOf("Status" to "Unplugged")))
            // A device on no vehicle, which the list must show by its IMEI.
            server.seedMojio(demo.userId, mapOf("IMEI" to "359000000000003"))
        }
        val home = StartApp.run(app, Intent(app, SplashActivity::class.java), hops = 1)
        val devices = settingsFromDrawer(home, R.string.nav_devices)

        waitFor { texts(devices).containsAll(listOf("Family car", "Camper van", "359000000000003")) }
        tap(devices, "Camper van")
        waitFor { texts(devices).contains("359000000000002") }
        // The vehicle's Unplugged status is shown with the device status text.
        assertTrue(texts(devices).contains(app.getString(R.string.device_status_unplugged)))

        tap(devices, app.getString(R.string.device_settings_show_on_map))
        // The map replaces the settings in container_content. Its Google map is reached through
        // the shadows of the nested map fragment.
        val map = devices.supportFragmentManager.findFragmentById(R.id.container_content) as DeviceMapFragment
        val mapFragment = map.childFragmentManager.findFragmentById(R.id.container_map)!!
        val googleMap = Shadow.extract<ShadowGoogleMap>(Shadow.extract<ShadowSupportMapFragment>(mapFragment).map)
        waitFor { googleMap.markers.isNotEmpty() }
        // Exactly one marker, at the van's seeded latitude.
        assertEquals(49.25, googleMap.markers.single().position.latitude, 1e-4)
    }
}
