/*
 * Checks that tapping a vehicle on the devices screen looks for its dongle over Bluetooth and,
 * with no Bluetooth device under Robolectric, shows the error filled with "scan". The test signs
 * in, starts home from the splash screen, opens devices through the drawer, then waits for the
 * demo car's row and taps it.
 */
package io.moj.mobile.android.motion.ui.settings.devices

import android.content.Intent
import io.moj.mobile.android.motion.AppTest
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.settingsFromDrawer
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.tap
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.texts
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.waitFor
import io.moj.mobile.android.motion.ui.splash.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.host.StartApp

/** The device screen reads a SyncUp Drive dongle's status over Bluetooth; there is no Bluetooth device here. */
@RunWith(RobolectricTestRunner::class)
class DeviceBleStatusTest : AppTest() {

    @Test
    fun theDeviceScreenLooksForTheDongleAndSaysWhenItCannotBeReached() {
        signIn()
        val home = StartApp.run(app, Intent(app, SplashActivity::class.java), hops = 1)
        val devices = settingsFromDrawer(home, R.string.nav_devices)
        // The list loads from the server, so the row is waited for before the tap.
        waitFor { texts(devices).contains("Family car") }

        tap(devices, "Family car")
        waitFor { texts(devices).contains(app.getString(R.string.device_ble_error, "scan")) }
    }
}
