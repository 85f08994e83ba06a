/*
 * Runs the add-device onboarding under Robolectric for a signed-in account that owns no device,
 * starting from its empty home. The test submits three IMEIs in turn. A short one gets a length
 * error and sends nothing to the server. One held by another account brings up a claimed dialog
 * whose support action needs a mail app. A free one leads to the plug-in step and back to home,
 * where the device shows in the selector. The two private helpers check and build each onboarding
 * screen and fill and submit its IMEI field.
 */
package io.moj.mobile.android.motion.ui.onboarding.devices

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import io.moj.java.sdk.Resource
import io.moj.mobile.android.motion.AppTest
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.home.HomeActivity
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.dialog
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
import org.robolectric.Shadows.shadowOf
import standin.host.StartApp

/** Adding a device: from the empty home of an account without one, by its IMEI, then plugging in the device the account got. */
@RunWith(RobolectricTestRunner::class)
class OnboardingDeviceTest : AppTest() {

    /**
     * Fails unless the intent names OnboardingDeviceActivity, then creates, starts and resumes
     * that activity with it, so each onboarding step is a fresh activity built from the intent the
     * previous screen started.
     */
    private fun onboarding(intent: Intent?): OnboardingDeviceActivity {
        assertEquals(OnboardingDeviceActivity::class.java.name, intent?.component?.className)
        return Robolectric.buildActivity(OnboardingDeviceActivity::class.java, intent).setup().get()
    }

    /**
     * Types the IMEI and clicks add, returning the field so the caller can read any validation
     * error on it. performClick runs the listener at once, so a server call or a next screen it
     * triggers must be waited for by the caller.
     */
    private fun add(screen: OnboardingDeviceActivity, imei: String): EditText {
        val field = screen.findViewById<EditText>(R.id.edit_onboarding_imei)
        field.setText(imei)
        screen.findViewById<View>(R.id.btn_onboarding_add).performClick()
        return field
    }

    @Test
    fun anEmptyHomeAddsADeviceByItsImeiAndTheAddedDeviceIsPluggedInFromTheSelector() {
        // Points the app at the test server; the seeding and the sign-in follow.
        StartApp.pointAt(app, server)
        // The signed-in account has both terms keys stored as accepted, and the only seeded device
        // belongs to a second user, so this account's home is the empty one with the add button.
        val userId = server.seedUser(StartApp.DEMO_EMAIL, StartApp.DEMO_PASSWORD, firstName = "Dana", phoneNumber = "+15550100")
        server.seedStorage(Resource.USER.path, userId, app.getString(R.string.about_marketing_consent_terms_acceptance_key), "accepted")
        // This IMEI is held by the second account; submitting it below is what brings up the
        // claimed dialog.
        server.seedMojio(server.seedUser("other@motion.example", "other-pass-1"), mapOf("IMEI" to "359000000000009"))
        server.seedStorage(Resource.USER.path, userId, app.getString(R.string.roadside_assistance_terms_acceptance_key), "accepted")
        StartApp.signIn(app)
        // Starts from the splash screen. The add button shows only once home has loaded, so the
        // test waits for it rather than reading it at once.
        val home = StartApp.run(app, Intent(app, SplashActivity::class.java), hops = 1)
        waitFor { home.findViewById<View>(R.id.btn_add_device)?.isShown == true }

        home.findViewById<View>(R.id.btn_add_device).performClick()
        // The add button starts the onboarding screen, whose intro message is checked first.
        val add = onboarding(StartApp.awaitStarted(app))
        assertTrue(texts(add).contains(app.getString(R.string.onboarding_add_device_message)))
        // too short: the screen says so and asks nothing of the server
        assertEquals(app.getString(R.string.error_exact_length, "IMEI", 15), add(add, "35900000000").error?.toString())
        assertTrue(server.requests.none { it.path == "/v2/mojios" && it.method == "POST" })
        // another account holds this one: support is offered, by an e-mail that names the device (without a mail app, the screen says so)
        fun contactSupport() {
            add(add, "359000000000009")
            val claimed = dialog(add, OnboardingDeviceActivity.TAG_CLAIMED)
            assertEquals(app.getString(R.string.onboarding_device_claimed_message, "359000000000009"),
                claimed.findViewById<TextView>(android.R.id.message)!!.text.toString())
            claimed.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        contactSupport()
        // No activity resolves ACTION_SENDTO yet, so the screen shows the no-handler text naming
        // mail.
        waitFor { texts(add).contains(app.getString(R.string.no_supported_intent_handler, app.getString(R.string.mail))) }
        // Registers a resolver for a mailto: SENDTO intent so that the second try can start a
        // composer.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "mail.example"; name = "Compose" } })
        contactSupport()
        // peekNextStartedActivity leaves the intent queued, so nextStartedActivity below takes the
        // same one and reads its body for the IMEI.
        waitFor { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_SENDTO }
        assertTrue(shadowOf(app).nextStartedActivity.getStringExtra(Intent.EXTRA_TEXT)!!.contains("359000000000009"))

        // A free IMEI moves on to the plug-in step, which names the device.
        add(add, "359000000000002")
        val plugIn = onboarding(StartApp.awaitStarted(app))
        assertTrue(texts(plugIn).contains(app.getString(R.string.onboarding_plug_in_device_message, "359000000000002")))
        // Done starts home; the test builds that intent into a new HomeActivity.
        plugIn.findViewById<View>(R.id.btn_onboarding_done).performClick()
        val back = StartApp.awaitStarted(app)
        assertEquals(HomeActivity::class.java.name, back?.component?.className)

        // home lists the device, still connecting, in the selector (a fresh home also opens the plug-in step itself)
        val selector = Robolectric.buildActivity(HomeActivity::class.java, back).setup().get()
        // Waits for the new device's IMEI to appear in home's selector.
        waitFor { texts(selector).contains("359000000000002") }
        // Awaits and drops the start this fresh home makes by itself, so the next await belongs to
        // the tap.
        StartApp.awaitStarted(app)
        tap(selector, "359000000000002")
        // Tapping the IMEI in the selector opens onboarding again at the plug-in step for that
        // device.
        assertTrue(texts(onboarding(StartApp.awaitStarted(app))).contains(app.getString(R.string.onboarding_plug_in_device_message, "359000000000002")))
    }
}
