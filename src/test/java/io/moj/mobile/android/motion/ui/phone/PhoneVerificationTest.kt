/*
 * Tests phone verification under Robolectric against a seeded test server. A user without a phone
 * is sent from the splash to add one, and a user with an unverified phone lands on the SMS screen.
 * Account settings starts the same SMS screen for a new number. Each test builds every started
 * activity itself and hands results back by hand with receiveResult, because Robolectric does not
 * link activities built on their own. The server gives out the current PIN through pinFor, and the
 * tests type that PIN in.
 */
package io.moj.mobile.android.motion.ui.phone

import android.content.Intent
import android.widget.EditText
import io.moj.java.sdk.Resource
import io.moj.mobile.android.motion.AppTest
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.home.HomeActivity
import io.moj.mobile.android.motion.ui.login.LoginFlow
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.settingsFromDrawer
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.editDialog
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.save
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.tap
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.texts
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.waitFor
import io.moj.mobile.android.motion.ui.sms.SmsVerificationActivity
import io.moj.mobile.android.motion.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.host.StartApp

/** A signed-in user without a verified phone adds one, or changes it in account settings, and verifies it with the SMS PIN. */
@RunWith(RobolectricTestRunner::class)
class PhoneVerificationTest : AppTest() {

    /**
     * Helper bound to this test's app and server, used for its tap and field helpers.
     */
    private val flow = LoginFlow(app, server)

    @Test
    fun aUserWithoutPhoneAddsOneVerifiesItAndTheStartOpensHome() {
        // With no phone on the account, the splash starts the add/update phone screen instead of
        // home.
        val userId = signedInUser(phone = null)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        val addIntent = StartApp.awaitStarted(app)!!
        val add = Robolectric.buildActivity(AddUpdatePhoneActivity::class.java, addIntent).setup().get()
        // An empty number is refused with the invalid-phone error on the field.
        flow.tap(add, R.id.btn_add_update)
        assertEquals(app.getString(R.string.error_invalid_phone_number), flow.field(add, R.id.edit_phone).error)

        // A ten-digit local number is accepted and leads to the SMS screen. The server keys its
        // PIN under PHONE, which is the typed number with a leading 1.
        flow.field(add, R.id.edit_phone).setText("6045550123")
        add.findViewById<android.view.View>(R.id.btn_add_update).performClick()
        val smsIntent = StartApp.awaitStarted(app)!!
        assertEquals(SmsVerificationActivity::class.java.name, smsIntent.component?.className)
        val sms = Robolectric.buildActivity(SmsVerificationActivity::class.java, smsIntent).setup().get()
        sms.findViewById<EditText>(R.id.edit_pin).setText(server.pinFor(userId, PHONE))
        // The right PIN makes the SMS screen finish, which the tap waits for.
        flow.tap(sms, R.id.btn_verify) { sms.isFinishing }

        // Results are passed back in order: the SMS result to the add screen, then the add
        // screen's result to the splash. Pausing and resuming the splash then lets it act and
        // start home.
        shadowOf(add).receiveResult(smsIntent, shadowOf(sms).resultCode, shadowOf(sms).resultIntent)
        shadowOf(splash.get()).receiveResult(addIntent, shadowOf(add).resultCode, shadowOf(add).resultIntent)
        splash.pause().resume()
        assertEquals(HomeActivity::class.java.name, StartApp.awaitStarted(app)?.component?.className)
        // A used PIN no longer exists on the server, so pinFor returns null.
        assertNull(server.pinFor(userId, PHONE))
    }

    @Test
    fun aWrongPinIsRefusedAndANewOneCanBeSent() {
        // With an unverified phone, the splash goes straight to the SMS screen.
        val userId = signedInUser(phone = PHONE)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val sms = Robolectric.buildActivity(SmsVerificationActivity::class.java, StartApp.awaitStarted(app)).setup().get()
        // Resend must both produce a PIN on the server and show a toast before the test goes on.
        flow.tap(sms, R.id.txt_resend) { server.pinFor(userId, PHONE) != null && ShadowToast.getLatestToast() != null }

        // 00000 is not the issued PIN. The field shows the invalid-PIN error and the screen stays
        // open.
        sms.findViewById<EditText>(R.id.edit_pin).setText("00000")
        flow.tap(sms, R.id.btn_verify) { sms.findViewById<EditText>(R.id.edit_pin).error != null }
        assertEquals(app.getString(R.string.sms_verification_error_invalid_pin), sms.findViewById<EditText>(R.id.edit_pin).error)
        assertEquals(false, sms.isFinishing)
    }

    @Test
    fun accountSettingsChangesTheNumberOnceTheNewOneIsVerified() {
        // Uses the shared signed-in demo user. The new number is typed in a formatted form and
        // checked on the server as NEW_PHONE, digits only with the leading 1.
        signIn()
        val home = StartApp.run(app, Intent(app, SplashActivity::class.java), hops = 1)
        val account = settingsFromDrawer(home, R.string.nav_account)
        tap(account, app.getString(R.string.settings_account_phone))
        // Saving the phone dialog starts the SMS screen for the new number.
        save(editDialog(account), "+1 604 555 0199")

        val smsIntent = StartApp.awaitStarted(app)!!
        val sms = Robolectric.buildActivity(SmsVerificationActivity::class.java, smsIntent).setup().get()
        sms.findViewById<EditText>(R.id.edit_pin).setText(server.pinFor(demo.userId, NEW_PHONE))
        flow.tap(sms, R.id.btn_verify) { sms.isFinishing }
        // The SMS screen's result goes back to the account settings by hand, as it would on a
        // device.
        shadowOf(account).receiveResult(smsIntent, shadowOf(sms).resultCode, shadowOf(sms).resultIntent)
        // The new number is verified and the old one deleted, in the server and on the screen.
        fun phones() = server.userOf(demo.userId)!!.getAsJsonArray("PhoneNumbers").map { it.asJsonObject }
            .map { it.get("PhoneNumber").asString to it.get("Verified").asBoolean }
        waitFor { phones() == listOf(NEW_PHONE to true) }
        // The screen shows the number with spaces and a dash, unlike the digit-only form the
        // server stores.
        waitFor { texts(account).contains("+1 604-555-0199") }
    }

    /** The demo user with one vehicle, the roadside terms accepted and the given (unverified) phone, signed in as the sign-in screen does. */
    private fun signedInUser(phone: String?): String {
        StartApp.pointAt(app, server)
        // phone may be null, and then the account has no number at all.
        val userId = server.seedUser(StartApp.DEMO_EMAIL, StartApp.DEMO_PASSWORD, phoneNumber = phone, phoneVerified = false)
        server.seedVehicle(userId, mapOf("Name" to "Family car"))
        server.seedStorage(Resource.USER.path, userId, app.getString(R.string.roadside_assistance_terms_acceptance_key), "accepted")
        StartApp.signIn(app)
        return userId
    }

    /**
     * The stored, digit-only forms of the numbers the tests type, each with a leading 1.
     */
    private companion object {
        const val PHONE = "16045550123"
        const val NEW_PHONE = "16045550199"
    }
}
