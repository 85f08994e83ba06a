package io.moj.mobile.android.motion.ui.sms

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import io.moj.mobile.android.motion.R
import io.moj.motion.base.core.BaseActivity

/**
 * Verifies one of the user's phone numbers with the PIN the server sent to it by SMS. Finishes with
 * RESULT_OK and the verified number under [KEY_NEW_PHONE_NUMBER] once the PIN is accepted, and
 * with RESULT_CANCELED when the user leaves.
 */
class SmsVerificationActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container)

        // On recreation the fragment manager restores the screen.
        if (savedInstanceState == null) {
            val fragment = SmsVerificationFragment.newInstance(
                intent.getStringExtra(EXTRA_USER_ID)!!,
                intent.getStringExtra(EXTRA_PHONE_NUMBER),
                intent.getBooleanExtra(EXTRA_SIGN_IN_FLOW, false)
            )
            addFragment(FRAGMENT_CONTAINER_RES_ID, fragment, false, false)
        }
    }

    override fun onBackPressed() {
        // The screen may handle Back itself (signing out in the sign-in flow).
        if (getFragment()?.onBackPressed() != true) {
            super.onBackPressed()
        }
    }

    fun onPhoneVerified(phoneNumber: String) {
        setResult(Activity.RESULT_OK, Intent().putExtra(KEY_NEW_PHONE_NUMBER, phoneNumber))
        finish()
    }

    companion object {
        /**
         * The result key of the verified number (server format).
         */
        const val KEY_NEW_PHONE_NUMBER = "KEY_NEW_PHONE_NUMBER"

        private val FRAGMENT_CONTAINER_RES_ID = R.id.container_content

        private const val EXTRA_USER_ID = "EXTRA_USER_ID"
        private const val EXTRA_PHONE_NUMBER = "EXTRA_PHONE_NUMBER"
        private const val EXTRA_SIGN_IN_FLOW = "EXTRA_SIGN_IN_FLOW"

        /**
         * @param phoneNumber the number to verify (server format).
         * @param isSignInFlow true while the app is being started for the user, who can't go on
         * without a verified number: leaving the screen then signs the user out.
         */
        fun newIntent(context: Context, userId: String, phoneNumber: String?, isSignInFlow: Boolean): Intent =
            Intent(context, SmsVerificationActivity::class.java).apply {
                putExtra(EXTRA_USER_ID, userId)
                putExtra(EXTRA_PHONE_NUMBER, phoneNumber)
                putExtra(EXTRA_SIGN_IN_FLOW, isSignInFlow)
            }
    }
}
