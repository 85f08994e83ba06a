package io.moj.mobile.android.motion.ui.resetPassword

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar

import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.featureNavigation.SplashActivityFeatureNavigator
import io.moj.mobile.android.motion.ui.login.ForgotPasswordFragment
import io.moj.mobile.module.utility.android.os.IntentUtils
import io.moj.motion.base.core.BaseActivity
import io.moj.motion.base.util.setupActionBar

/**
 * Opened by the password reset link the user receives after asking for one (forgot password). The
 * link carries the reset token and the account's e-mail address or phone number as the query
 * parameters "token" and "id", e.g. https://motion.example/account/reset-password?token=T&id=I.
 * A link without a token shows the forgot password screen, so a new link can be requested.
 */
class ResetPasswordActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_toolbar)

        val link = intent.data
        val resetToken = link?.getQueryParameter(QUERY_TOKEN)
        val id = link?.getQueryParameter(QUERY_ID)

        // The forgot password screen has a toolbar of its own.
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        if (resetToken.isNullOrEmpty()) {
            toolbar.visibility = View.GONE
        } else {
            toolbar.setupActionBar(this, true, R.string.reset_password_header)
        }

        // On recreation the fragment manager restores the screen.
        if (savedInstanceState == null) {
            val fragment = if (resetToken.isNullOrEmpty()) {
                ForgotPasswordFragment.newInstance()
            } else {
                ResetPasswordFragment.newInstance(resetToken, id)
            }
            addFragment(FRAGMENT_CONTAINER_RES_ID, fragment, false, false)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Leaves the reset flow for the splash screen, which starts the app again from the top (signed
     * in when the reset's sign-in succeeded, at the login screen otherwise).
     */
    fun onResetNavigateToSplashScreen() {
        SplashActivityFeatureNavigator(this).newIntent()?.let {
            startActivity(IntentUtils.addClearBackstackFlags(it))
        }
        finish()
    }

    companion object {
        private val FRAGMENT_CONTAINER_RES_ID = R.id.container_content

        private const val QUERY_TOKEN = "token"
        private const val QUERY_ID = "id"
    }
}
