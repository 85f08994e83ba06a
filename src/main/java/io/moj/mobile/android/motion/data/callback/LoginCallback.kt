package io.moj.mobile.android.motion.data.callback

import io.moj.java.sdk.model.User
import io.moj.motion.base.analytics.Event
import io.moj.motion.base.core.BaseFragment
import retrofit2.Call
import retrofit2.Response

/**
 * Passes the outcome of signing in (the signed-in user) to a fragment that also implements
 * [Listener], together with the phone number and email the user signed in with. Signing in is
 * always started by the user, so a failed call is offered again in the error dialog; a time-out is
 * tracked as [timeoutEvent].
 *
 * [isEmailLogin] tells whether the user signed in with the email rather than the phone number.
 */
class LoginCallback<T : BaseFragment>(
    private val listener: T,
    private val loginPhoneNumber: String?,
    private val loginEmail: String?,
    requestCode: Int,
    val isEmailLogin: Boolean,
    timeoutEvent: Event
) : BaseCallback<User>(listener, requestCode, true, timeoutEvent) where T : LoginCallback.Listener {

    override fun onResponseSuccess(call: Call<User>, response: Response<User>?) {
        listener.onLoginSuccess(response?.body(), loginPhoneNumber, loginEmail)
    }

    override fun onResponseError(call: Call<User>, response: Response<User>) {
        listener.onLoginError(call, response)
    }

    interface Listener {
        fun onLoginSuccess(user: User?, phoneNumber: String?, email: String?)
        fun onLoginError(call: Call<User>?, response: Response<User>?)
    }
}
