/*
 * Signs up from the landing screen and follows the new account through SMS verification to its
 * first home, and checks the form's errors and the terms screens. signUp fills the form and
 * accepts three screens: the terms, the roadside terms on their own screen, and the data
 * collection policy. Then it taps Sign up. accept plays the system's part: it builds the terms
 * screen from the caller's started intent and hands the result back. Each screen the app starts is
 * taken with StartApp.awaitStarted and built by hand, so the test sets the order in which results
 * arrive.
 */
package io.moj.mobile.android.motion.ui.login

import android.accounts.AccountManager
import android.app.Activity
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import io.moj.java.sdk.Resource
import io.moj.mobile.android.motion.AppTest
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.features.vehicles.roadsideAssistance.RoadsideAssistanceActivity
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.dialog
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.texts
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.waitFor
import io.moj.mobile.android.motion.ui.shared.AlertDialogFragment
import io.moj.mobile.android.motion.ui.shared.TermsActivity
import io.moj.mobile.android.motion.ui.sms.SmsVerificationActivity
import io.moj.mobile.android.motion.util.AccountUtils
import io.moj.motion.base.preferences.Preference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.host.StartApp

/** The landing screen's "Sign up" registers the user, signs in, asks for the phone's SMS PIN and opens the new account's home. */
@RunWith(RobolectricTestRunner::class)
class SignUpTest : AppTest() {

    private val flow = LoginFlow(app, server)

    @Test
    fun signingUpWithAcceptedTermsRegistersSignsInAndAfterTheSmsPinOpensTheFirstHome() {
        // A successful sign-up finishes the login screen, and its result goes back to the splash
        // screen.
        val login = signUp("new.driver@motion.example")
        assertEquals(true, login.isFinishing)
        flow.returnToSplash(login)

        // The next screen the start opens is SMS verification; by then the new account is on the
        // device and its user is primary.
        val smsIntent = StartApp.awaitStarted(app)!!
        assertEquals(SmsVerificationActivity::class.java.name, smsIntent.component?.className)
        assertEquals(listOf("new.driver@motion.example"),
            AccountManager.get(app).getAccountsByType(AccountUtils.getMojioAccountType(app)).map { it.name })
        val userId = Preference.PRIMARY_USER.getValue(app)!!
        val sms = Robolectric.buildActivity(SmsVerificationActivity::class.java, smsIntent).setup().get()
        // The PIN is the one the server issued for this user and PHONE.
        sms.findViewById<EditText>(R.id.edit_pin).setText(server.pinFor(userId, PHONE))
        flow.tap(sms, R.id.btn_verify) { sms.isFinishing }
        // smsIntent is passed so the splash screen gets the result against the request that opened
        // the SMS screen, not the login one.
        flow.returnToSplash(sms, smsIntent)

        // The roadside terms accepted at sign-up are stored; the new account's home offers to add a
        // vehicle, asks for marketing consent, and its drawer has no tutorial (this build has none).
        val home = StartApp.run(app, StartApp.awaitStarted(app)!!, hops = 0)
        // The roadside acceptance from sign-up must be in the user's server storage under its
        // resource key.
        assertEquals("accepted", server.storageOf(Resource.USER.path, userId)[app.getString(R.string.roadside_assistance_terms_acceptance_key)])
        // Home loads asynchronously; the add-device button being shown marks the empty home.
        waitFor { home.findViewById<View>(R.id.btn_add_device)?.isShown == true }
        assertTrue(texts(home).contains(app.getString(R.string.home_empty_title)))
        // Home itself starts TermsActivity.
        assertEquals(TermsActivity::class.java.name, StartApp.awaitStarted(app)?.component?.className)
        // Opens the drawer without animation so its texts can be read at once.
        home.findViewById<DrawerLayout>(R.id.layout_drawer).openDrawer(GravityCompat.START, false)
        assertFalse(texts(home).contains(app.getString(R.string.nav_tutorial)))
        assertTrue(home.findViewById<View>(R.id.powered_by_logo).isShown)
    }

    @Test
    fun aMistypedAndATakenEmailShowTheirMessages() {
        StartApp.seedDemoAccount(server)
        // The malformed address is refused on the form with the invalid-email error.
        val login = signUp("driver@motion")
        assertEquals(app.getString(R.string.sign_up_error_invalid_email), flow.field(login, R.id.edit_email).error)

        flow.field(login, R.id.edit_email).setText(StartApp.DEMO_EMAIL)
        val before = server.requests.size
        // A taken address is known only to the server, so the wait needs a new request and then
        // the field's error.
        flow.tap(login, R.id.btn_sign_up) { server.requests.size > before && flow.field(login, R.id.edit_email).hasError() }
        assertEquals(app.getString(R.string.auth_error_email_exists), flow.field(login, R.id.edit_email).error)
    }

    @Test
    fun decliningTheTermsShowsWhyTheyAreNeeded() {
        val login = flow.start()
        flow.tap(login, R.id.txt_sign_up)
        flow.tap(login, R.id.check_tos)
        // Tapping the terms checkbox starts TermsActivity instead of simply checking the box.
        val terms = Robolectric.buildActivity(TermsActivity::class.java, StartApp.awaitStarted(app)).setup().get()
        flow.tap(terms, R.id.btn_decline)
        // Declining shows an AlertDialogFragment, found by its class's simple name as the tag.
        val why = dialog(terms, AlertDialogFragment::class.java.simpleName)
        assertEquals(app.getString(R.string.tos_decline_dialog_message), why.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun acceptingThePrivacyPolicyLeavesTheTermsUnanswered() {
        val login = flow.start()
        flow.tap(login, R.id.txt_sign_up)
        val legal = login.findViewById<TextView>(R.id.txt_tos)
        // The privacy policy link is found by its text in the legal line; the span covering its
        // first character must be the only clickable one there.
        val link = legal.text.indexOf(app.getString(R.string.sign_up_legal_check_privacy_policy_linked))
        (legal.text as Spanned).getSpans(link, link + 1, ClickableSpan::class.java).single().onClick(legal)
        // Accepting the privacy policy must start nothing within 500 ms and leave the terms box
        // unchecked.
        accept(flow.login)
        assertEquals(null, StartApp.awaitStarted(app, 500))
        assertFalse(login.findViewById<CheckBox>(R.id.check_tos).isChecked)
    }

    /**
     * Landing "Sign up", the form, the terms and then the roadside terms accepted on their screens,
     * the data collection policy accepted on its screen (until then "Sign up" stays off), "Sign up";
     * until answered.
     */
    private fun signUp(email: String): Activity {
        val login = flow.start()
        flow.tap(login, R.id.txt_sign_up)
        flow.field(login, R.id.edit_phone).setText("6045550123")
        flow.field(login, R.id.edit_email).setText(email)
        flow.field(login, R.id.edit_password).setText("first-secret-1")
        flow.tap(login, R.id.check_tos)
        accept(flow.login)
        val roadsideIntent = StartApp.awaitStarted(app)!!
        // Kept as a controller because accept pauses and resumes it around its own terms screen.
        val roadside = Robolectric.buildActivity(RoadsideAssistanceActivity::class.java, roadsideIntent).setup()
        flow.tap(roadside.get(), R.id.check_tos)
        accept(roadside)
        // Going back finishes the roadside screen; its result is then handed to login by hand.
        roadside.get().onBackPressed()
        shadowOf(login).receiveResult(roadsideIntent, shadowOf(roadside.get()).resultCode, shadowOf(roadside.get()).resultIntent)
        // Sign up must still be off here, with the terms and roadside terms accepted but not the
        // data collection policy.
        assertFalse(login.findViewById<View>(R.id.btn_sign_up).isEnabled)
        flow.tap(login, R.id.check_dcu)
        accept(flow.login)
        val before = server.requests.size
        // Because && binds tighter than ||, the wait ends when login finishes, or when the email
        // field has an error and the request count is at least before.
        flow.tap(login, R.id.btn_sign_up) { login.isFinishing || flow.field(login, R.id.edit_email).hasError() && server.requests.size >= before }
        return login
    }

    /** Accepts on the terms screen that [caller] opened and hands the answer back to it, as the system does. */
    private fun accept(caller: ActivityController<out Activity>) {
        // The caller is paused before the terms screen is built, as it would be when covered. The
        // result is delivered before resume, the order in which Android calls onActivityResult and
        // onResume.
        val intent = StartApp.awaitStarted(app)!!
        caller.pause()
        val terms = Robolectric.buildActivity(TermsActivity::class.java, intent).setup().get()
        flow.tap(terms, R.id.btn_accept)
        shadowOf(caller.get()).receiveResult(intent, shadowOf(terms).resultCode, shadowOf(terms).resultIntent)
        caller.resume()
    }

    private companion object {
        /**
         * The number typed in the form, 6045550123, with the leading 1 the server stores it under.
         */
        const val PHONE = "16045550123"
    }
}
