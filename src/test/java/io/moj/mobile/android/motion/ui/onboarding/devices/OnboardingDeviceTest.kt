package io.moj.mobile.android.motion.ui.onboarding.devices

import android.content.Intent
import android.view.View
import io.moj.java.sdk.Resource
import io.moj.mobile.android.motion.AppTest
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.home.HomeActivity
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.tap
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.texts
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.waitFor
import io.moj.mobile.android.motion.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.host.StartApp

/** Adding a device: from the empty home of an account without one, then plugging in the device the account got. */
@RunWith(RobolectricTestRunner::class)
class OnboardingDeviceTest : AppTest() {

    private fun onboarding(intent: Intent?): OnboardingDeviceActivity {
        assertEquals(OnboardingDeviceActivity::class.java.name, intent?.component?.className)
        return Robolectric.buildActivity(OnboardingDeviceActivity::class.java, intent).setup().get()
    }

    @Test
    fun anEmptyHomeAddsADeviceAndTheAddedDeviceIsPluggedInFromTheSelector() {
        StartApp.pointAt(app, server)
        val userId = server.seedUser(StartApp.DEMO_EMAIL, StartApp.DEMO_PASSWORD, firstName = "Dana", phoneNumber = "+15550100")
        server.seedStorage(Resource.USER.path, userId, app.getString(R.string.about_marketing_consent_terms_acceptance_key), "accepted")
        server.seedStorage(Resource.USER.path, userId, app.getString(R.string.roadside_assistance_terms_acceptance_key), "accepted")
        StartApp.signIn(app)
        val home = StartApp.run(app, Intent(app, SplashActivity::class.java), hops = 1)
        waitFor { home.findViewById<View>(R.id.btn_add_device)?.isShown == true }

        home.findViewById<View>(R.id.btn_add_device).performClick()
        val add = onboarding(StartApp.awaitStarted(app))
        assertTrue(texts(add).contains(app.getString(R.string.onboarding_add_device_message)))
        add.findViewById<View>(R.id.btn_onboarding_done).performClick()
        assertEquals(HomeActivity::class.java.name, StartApp.awaitStarted(app)?.component?.className)

        // the device is on the account now, without a GPS fix yet: it is still connecting
        server.seedMojio(userId, mapOf("IMEI" to "359000000000002", "Name" to "New device"))
        val selector = StartApp.run(app, Intent(app, SplashActivity::class.java), hops = 1)
        waitFor { texts(selector).contains("359000000000002") }
        tap(selector, "359000000000002")
        val plugIn = onboarding(StartApp.awaitStarted(app))
        assertTrue(texts(plugIn).contains(app.getString(R.string.onboarding_plug_in_device_message, "359000000000002")))
        plugIn.findViewById<View>(R.id.btn_onboarding_done).performClick()
        assertTrue(plugIn.isFinishing)
    }
}
