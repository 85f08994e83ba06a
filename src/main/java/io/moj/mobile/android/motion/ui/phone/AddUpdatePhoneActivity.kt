package io.moj.mobile.android.motion.ui.phone

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.sms.SmsVerificationActivity
import io.moj.motion.base.core.BaseActivity

/**
 * Adds a phone number to the user, or replaces one, then has the new number verified by SMS. The
 * activity finishes with RESULT_OK once the number is verified; the result data is that of
 * [SmsVerificationActivity].
 */
class AddUpdatePhoneActivity : BaseActivity() {

    private lateinit var userId: String
    private var isSignInFlow = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container)

        userId = intent.getStringExtra(EXTRA_USER_ID)!!
        isSignInFlow = intent.getBooleanExtra(EXTRA_SIGN_IN_FLOW, false)

        // On recreation the fragment manager restores the screen.
        if (savedInstanceState == null) {
            val fragment = AddUpdatePhoneFragment.newInstance(userId, intent.getStringExtra(EXTRA_PHONE_NUMBER))
            addFragment(FRAGMENT_CONTAINER_RES_ID, fragment, false, false)
        }
    }

    override fun onBackPressed() {
        // The screen may keep the user in the flow (see BaseExitFragment.isBackEnabled).
        if (getFragment()?.onBackPressed() != true) {
            super.onBackPressed()
        }
    }

    /**
     * The number was saved and a PIN sent to it by SMS: the user enters the PIN next.
     */
    fun onPhoneUpdated(phoneNumber: String) {
        startActivityForResult(
            SmsVerificationActivity.newIntent(this, userId, phoneNumber, isSignInFlow),
            REQUEST_CODE_SMS_VERIFICATION
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Backing out of the verification leaves the user here to change the number again.
            REQUEST_CODE_SMS_VERIFICATION -> if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK, data)
                finish()
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {
        private val FRAGMENT_CONTAINER_RES_ID = R.id.container_content

        private const val REQUEST_CODE_SMS_VERIFICATION = 1

        private const val EXTRA_USER_ID = "EXTRA_USER_ID"
        private const val EXTRA_PHONE_NUMBER = "EXTRA_PHONE_NUMBER"
        private const val EXTRA_SIGN_IN_FLOW = "EXTRA_SIGN_IN_FLOW"

        /**
         * @param phoneNumber the number to replace (server format), or null to add one.
         * @param isSignInFlow true while the app is being started for the user, who can't go on
         * without a verified number.
         */
        fun newIntent(context: Context, userId: String, phoneNumber: String?, isSignInFlow: Boolean): Intent =
            Intent(context, AddUpdatePhoneActivity::class.java).apply {
                putExtra(EXTRA_USER_ID, userId)
                putExtra(EXTRA_PHONE_NUMBER, phoneNumber)
                putExtra(EXTRA_SIGN_IN_FLOW, isSignInFlow)
            }
    }
}
