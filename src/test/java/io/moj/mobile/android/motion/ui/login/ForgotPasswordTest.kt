/*
 * Covers password reset from the login screen: the request by email, the mailed link, the
 * set-password screen, a malformed email, an unknown token and a phone number answered by SMS.
 * forgotPassword walks the login screens up to the request and waits for the answer. resetLink
 * builds the ACTION_VIEW intent the mail would carry, so the test can check that the system
 * resolves it to ResetPasswordActivity before building that screen from it.
 */
package io.moj.mobile.android.motion.ui.login

import android.accounts.AccountManager
import android.content.Intent
import android.net.Uri
import io.moj.mobile.android.motion.AppTest
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.home.HomeActivity
import io.moj.mobile.android.motion.ui.resetPassword.ResetPasswordActivity
import io.moj.mobile.android.motion.ui.splash.SplashActivity
import io.moj.mobile.android.motion.util.AccountUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.host.StartApp

/** "Forgot password" mails a reset link; the link sets a new password and signs the user in. */
@RunWith(RobolectricTestRunner::class)
class ForgotPasswordTest : AppTest() {

    /**
     * LoginFlow keeps the splash and login controllers between calls. Its start() must run before
     * tap and field are used on the login screen.
     */
    private val flow = LoginFlow(app, server)

    @Test
    fun theMailedLinkSetsANewPasswordAndTheStartSignsIn() {
        StartApp.seedDemoAccount(server)
        forgotPassword(StartApp.DEMO_EMAIL)
        // The confirmation dialog must name the address the link was sent to.
        assertEquals(app.getString(R.string.forgot_password_dialog_reset_password_email, StartApp.DEMO_EMAIL), flow.dialogMessage())

        // The user opens the link of the mail, as the system resolves it.
        val link = resetLink(server.resetTokenFor(StartApp.DEMO_EMAIL)!!)
        // Resolving through the package manager checks the manifest's intent filter for the link's
        // URL, not just that the activity exists.
        assertEquals(ResetPasswordActivity::class.java.name, app.packageManager.resolveActivity(link, 0)!!.activityInfo.name)
        val reset = Robolectric.buildActivity(ResetPasswordActivity::class.java, link).setup().get()
        flow.field(reset, R.id.edit_password).setText("new-secret-2")
        reset.findViewById<android.view.View>(R.id.btn_set_password).performClick()

        // Setting the password restarts the app at SplashActivity; by then the token must be spent
        // and the device must hold one account under the app's account type.
        val restart = StartApp.awaitStarted(app)!!
        assertEquals(SplashActivity::class.java.name, restart.component?.className)
        assertNull(server.resetTokenFor(StartApp.DEMO_EMAIL))
        assertEquals(listOf(StartApp.DEMO_EMAIL),
            AccountManager.get(app).getAccountsByType(AccountUtils.getMojioAccountType(app)).map { it.name })
        // Building the splash screen from the restart intent must lead straight to home.
        Robolectric.buildActivity(SplashActivity::class.java, restart).setup()
        assertEquals(HomeActivity::class.java.name, StartApp.awaitStarted(app)?.component?.className)
    }

    @Test
    fun aMistypedEmailAndAnOldLinkShowTheScreensMessages() {
        StartApp.seedDemoAccount(server)
        // An address with no dot after the @ is refused with the invalid-email error; the wait in
        // forgotPassword ends on the field's error.
        val login = forgotPassword("driver@motion")
        assertEquals(app.getString(R.string.sign_up_error_invalid_email), flow.field(login, R.id.edit_email).error)

        // The server issued no token named used-token, so setting a password must end in the
        // expired message, which names the account.
        val reset = Robolectric.buildActivity(ResetPasswordActivity::class.java, resetLink("used-token")).setup().get()
        flow.field(reset, R.id.edit_password).setText("new-secret-2")
        flow.tap(reset, R.id.btn_set_password) { flow.dialogMessage() != null }
        assertEquals(app.getString(R.string.reset_password_expired_body, StartApp.DEMO_EMAIL), flow.dialogMessage())
    }

    @Test
    fun aPhoneNumberOfTheAccountGetsTheLinkBySms() {
        // The account's number includes the leading 1; the user types it without the 1, and the
        // dialog shows it as +1 604-555-0123.
        server.seedUser("phone.driver@motion.example", "drive-safe-2", phoneNumber = "16045550123")
        val login = flow.start()
        flow.tap(login, R.id.txt_sign_in)
        flow.tap(login, R.id.txt_forgot_password)
        flow.field(login, R.id.edit_phone).setText("604 555 0123")
        flow.tap(login, R.id.btn_request_code) { flow.dialogMessage() != null }
        assertEquals(app.getString(R.string.forgot_password_dialog_reset_password_phone, "+1 604-555-0123"), flow.dialogMessage())
        // The token is stored under the number with its country code.
        assertNotNull(server.resetTokenFor("16045550123"))
    }

    private fun resetLink(token: String) =
        Intent(Intent.ACTION_VIEW, Uri.parse("https://motion.example/account/reset-password?token=$token&id=${StartApp.DEMO_EMAIL}"))

    /** Landing "Sign in", "Forgot password", the e-mail address, "Request"; until the server answered. */
    private fun forgotPassword(email: String): LoginActivity {
        // Each step waits only for its own click, except the request, which waits until either a
        // dialog shows or the email field has an error.
        val login = flow.start()
        flow.tap(login, R.id.txt_sign_in)
        flow.tap(login, R.id.txt_forgot_password)
        flow.field(login, R.id.edit_email).setText(email)
        flow.tap(login, R.id.btn_request_code) { flow.dialogMessage() != null || flow.field(login, R.id.edit_email).hasError() }
        return login
    }
}
