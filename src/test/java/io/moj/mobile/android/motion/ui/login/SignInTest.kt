/*
 * Signs in from the landing screen through LoginFlow, by email or by phone. Handing the login
 * result back to the splash screen must continue to home, with the user stored as primary and as a
 * device account. The error test reuses one login screen for repeated wrong passwords until the
 * server locks the account, then checks the required-field error. signInWithEmail waits for a new
 * server request and then for the screen to finish or show an error, so no check reads the field
 * before the answer.
 */
package io.moj.mobile.android.motion.ui.login

import android.accounts.AccountManager
import android.os.Looper
import io.moj.java.sdk.Resource
import io.moj.mobile.android.motion.AppTest
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.home.HomeActivity
import io.moj.mobile.android.motion.util.AccountUtils
import io.moj.motion.base.preferences.Preference
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.host.StartApp
import java.time.Duration

/** From the launcher with no account, the landing screen's "Sign in" signs the user in. */
@RunWith(RobolectricTestRunner::class)
class SignInTest : AppTest() {

    /**
     * One flow per test; its start() opens the login screen that the helpers then drive.
     */
    private val flow = LoginFlow(app, server)

    @Test
    fun signingInWithEmailAndPasswordContinuesTheStartToHome() {
        val demo = StartApp.seedDemoAccount(server)
        val login = signInWithEmail(StartApp.DEMO_EMAIL, StartApp.DEMO_PASSWORD)
        // Robolectric does not pass results between activities built by hand, so returnToSplash
        // delivers the login result and resumes the splash screen.
        flow.returnToSplash(login)

        assertEquals(HomeActivity::class.java.name, StartApp.awaitStarted(app)?.component?.className)
        assertEquals(demo.userId, Preference.PRIMARY_USER.getValue(app))
        assertEquals(listOf(StartApp.DEMO_EMAIL),
            AccountManager.get(app).getAccountsByType(AccountUtils.getMojioAccountType(app)).map { it.name })
    }

    @Test
    fun signingInWithAPhoneNumberContinuesTheStartToHome() {
        // The phone user gets a vehicle and a stored acceptance of the roadside terms before the
        // start.
        val userId = server.seedUser("phone.driver@motion.example", "drive-safe-2", phoneNumber = "16045550123")
        server.seedVehicle(userId, mapOf("Name" to "Family car"))
        server.seedStorage(Resource.USER.path, userId, app.getString(R.string.roadside_assistance_terms_acceptance_key), "accepted")
        val login = flow.start()
        flow.tap(login, R.id.txt_sign_in)
        flow.field(login, R.id.edit_phone).setText("604 555 0123")
        flow.field(login, R.id.edit_password).setText("drive-safe-2")
        // Waits until the login screen finishes, as it does after a successful sign-in.
        flow.tap(login, R.id.btn_sign_in) { login.isFinishing }
        flow.returnToSplash(login)

        assertEquals(HomeActivity::class.java.name, StartApp.awaitStarted(app)?.component?.className)
        assertEquals(userId, Preference.PRIMARY_USER.getValue(app))
    }

    @Test
    fun wrongPasswordsShowTheIdentityErrorsUntilTheAccountLocksAndAnEmptyEmailIsRequired() {
        StartApp.seedDemoAccount(server)
        val login = signInWithEmail(StartApp.DEMO_EMAIL, "wrong-password")
        // A wrong password shows its error on the email field and keeps the login screen open.
        assertEquals(app.getString(R.string.error_invalid_credentials), flow.field(login, R.id.edit_email).error)
        assertEquals(false, login.isFinishing)

        // The server locks the account at the fifth wrong password; then even the right one is refused.
        for (password in listOf("wrong-2", "wrong-3", "wrong-4", "wrong-5", StartApp.DEMO_PASSWORD)) {
            flow.field(login, R.id.edit_password).setText(password)
            flow.tap(login, R.id.btn_sign_in) { flow.field(login, R.id.edit_email).hasError() }
        }
        // The locked message is formatted with 15; the screen still does not finish.
        assertEquals(app.getString(R.string.error_account_locked, 15), flow.field(login, R.id.edit_email).error)
        assertEquals(false, login.isFinishing)

        // The tap uses the default done, which is always true, so this check reads the field right
        // after the click. A single space must give the required-field error.
        flow.field(login, R.id.edit_email).setText(" ")
        flow.tap(login, R.id.btn_sign_in)
        assertEquals(app.getString(R.string.error_field_required), flow.field(login, R.id.edit_email).error)
    }

    /** Landing "Sign in", the toggle to the email field, the credentials, "Sign in"; until the server answered. */
    private fun signInWithEmail(email: String, password: String): LoginActivity {
        val login = flow.start()
        flow.tap(login, R.id.txt_sign_in)
        flow.tap(login, R.id.txt_toggle)
        // Two seconds of looper time let the switch to the email field complete before its text is
        // set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        flow.field(login, R.id.edit_email).setText(email)
        flow.field(login, R.id.edit_password).setText(password)
        // The request count is taken before the tap, so the wait cannot end on an error left from
        // earlier; it needs a new request first.
        val before = server.requests.size
        flow.tap(login, R.id.btn_sign_in) { server.requests.size > before && (login.isFinishing || flow.field(login, R.id.edit_email).hasError()) }
        return login
    }
}
