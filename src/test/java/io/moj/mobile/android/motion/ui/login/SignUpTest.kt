package io.moj.mobile.android.motion.ui.login

import android.accounts.AccountManager
import android.app.Activity
import io.moj.mobile.android.motion.AppTest
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.shared.TermsActivity
import io.moj.mobile.android.motion.ui.sms.SmsVerificationActivity
import io.moj.mobile.android.motion.util.AccountUtils
import io.moj.motion.base.preferences.Preference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.host.StartApp

/** J2: the landing screen's "Sign up" registers the user, signs in and asks for the phone's SMS PIN. */
@RunWith(RobolectricTestRunner::class)
class SignUpTest : AppTest() {

    private val flow = LoginFlow(app, server)

    @Test
    fun signingUpWithAcceptedTermsRegistersSignsInAndOpensSmsVerification() {
        val login = signUp("new.driver@motion.example")
        assertEquals(true, login.isFinishing)
        flow.returnToSplash(login)

        val sms = StartApp.awaitStarted(app)!!
        assertEquals(SmsVerificationActivity::class.java.name, sms.component?.className)
        assertEquals(listOf("new.driver@motion.example"),
            AccountManager.get(app).getAccountsByType(AccountUtils.getMojioAccountType(app)).map { it.name })
        assertNotNull(server.pinFor(Preference.PRIMARY_USER.getValue(app)!!, PHONE))
    }

    @Test
    fun aMistypedAndATakenEmailShowTheirMessages() {
        StartApp.seedDemoAccount(server)
        val login = signUp("driver@motion")
        assertEquals(app.getString(R.string.sign_up_error_invalid_email), flow.field(login, R.id.edit_email).error)

        flow.field(login, R.id.edit_email).setText(StartApp.DEMO_EMAIL)
        val before = server.requests.size
        flow.tap(login, R.id.btn_sign_up) { server.requests.size > before && flow.field(login, R.id.edit_email).hasError() }
        assertEquals(app.getString(R.string.auth_error_email_exists), flow.field(login, R.id.edit_email).error)
    }

    /** Landing "Sign up", the form, the terms ticked and accepted on their screen, "Sign up"; until answered. */
    private fun signUp(email: String): Activity {
        val login = flow.start()
        flow.tap(login, R.id.txt_sign_up)
        flow.field(login, R.id.edit_phone).setText("6045550123")
        flow.field(login, R.id.edit_email).setText(email)
        flow.field(login, R.id.edit_password).setText("first-secret-1")
        flow.tap(login, R.id.check_tos)
        val termsIntent = StartApp.awaitStarted(app)!!
        flow.login.pause()
        val terms = Robolectric.buildActivity(TermsActivity::class.java, termsIntent).setup().get()
        flow.tap(terms, R.id.btn_accept)
        shadowOf(login).receiveResult(termsIntent, shadowOf(terms).resultCode, shadowOf(terms).resultIntent)
        flow.login.resume()
        val before = server.requests.size
        flow.tap(login, R.id.btn_sign_up) { login.isFinishing || flow.field(login, R.id.edit_email).hasError() && server.requests.size >= before }
        return login
    }

    private companion object {
        const val PHONE = "16045550123"
    }
}
