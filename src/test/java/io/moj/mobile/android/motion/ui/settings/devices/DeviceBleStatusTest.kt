package io.moj.mobile.android.motion.ui.settings.devices

import android.content.Intent
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import io.moj.mobile.android.motion.AppTest
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.tap
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.texts
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.waitFor
import io.moj.mobile.android.motion.ui.settings.SettingsActivity
import io.moj.mobile.android.motion.ui.splash.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.host.StartApp

/** The device screen reads a SyncUp Drive dongle's status over Bluetooth; there is no Bluetooth device here. */
@RunWith(RobolectricTestRunner::class)
class DeviceBleStatusTest : AppTest() {

    @Test
    fun theDeviceScreenLooksForTheDongleAndSaysWhenItCannotBeReached() {
        signIn()
        val home = StartApp.run(app, Intent(app, SplashActivity::class.java), hops = 1)
        home.findViewById<DrawerLayout>(R.id.layout_drawer).openDrawer(GravityCompat.START, false)
        tap(home, app.getString(R.string.nav_devices))
        val devices = Robolectric.buildActivity(SettingsActivity::class.java, StartApp.awaitStarted(app)!!).setup().get()
        waitFor { texts(devices).contains("Family car") }

        tap(devices, "Family car")
        waitFor { texts(devices).contains(app.getString(R.string.device_ble_error, "scan")) }
    }
}
