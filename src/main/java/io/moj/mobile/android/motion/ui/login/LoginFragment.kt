package io.moj.mobile.android.motion.ui.login

import io.moj.motion.base.core.BaseActivity
import io.moj.motion.base.core.BaseFragment

/**
 * Base of the screens LoginActivity shows (landing, sign in, sign up, forgot password). It gives
 * them their host activity.
 */
abstract class LoginFragment : BaseFragment() {

    /**
     * The host while it is a LoginActivity; null when detached or shown by another activity.
     */
    val loginActivity: LoginActivity?
        get() = activity as? LoginActivity

    /**
     * The host as the app's base activity, for going back; null when detached.
     */
    val baseActivity: BaseActivity?
        get() = activity as? BaseActivity

    /*
     * The sign-up screens read and write LoginActivity's acceptance flags in accessor form.
     */

    fun LoginActivity.isTermsAccepted(): Boolean = this.isTermsAccepted

    fun LoginActivity.setTermsAccepted(accepted: Boolean) {
        this.isTermsAccepted = accepted
    }

    fun LoginActivity.isDCUAccepted(): Boolean = this.isDCUAccepted

    fun LoginActivity.setDCUAccepted(accepted: Boolean) {
        this.isDCUAccepted = accepted
    }
}
