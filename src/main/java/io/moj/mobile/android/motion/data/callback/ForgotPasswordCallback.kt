package io.moj.mobile.android.motion.data.callback

import io.moj.java.sdk.model.response.RegistrationResponse
import io.moj.motion.base.analytics.Event
import io.moj.motion.base.core.BaseFragment
import retrofit2.Call
import retrofit2.Response

/**
 * Passes the outcome of asking for a password reset token to a fragment that also implements
 * [Listener], together with the identifier (phone number or email, as [isIdentifierPhone] says)
 * the token was asked for. The request is started by the user; a time-out is tracked as
 * [eventOnTimeout].
 *
 * [isFromResetPassword] tells whether the request was made from the reset password flow.
 */
class ForgotPasswordCallback<T : BaseFragment>(
    private val listener: T,
    requestCode: Int,
    private val identifier: String,
    private val isIdentifierPhone: Boolean,
    val isFromResetPassword: Boolean,
    eventOnTimeout: Event
) : BaseCallback<RegistrationResponse>(listener, requestCode, true, eventOnTimeout) where T : ForgotPasswordCallback.Listener {

    override fun onResponseSuccess(call: Call<RegistrationResponse>, response: Response<RegistrationResponse>?) {
        listener.onApiForgotPasswordSuccess(response?.body(), identifier, isIdentifierPhone)
    }

    override fun onResponseError(call: Call<RegistrationResponse>, response: Response<RegistrationResponse>) {
        listener.onApiForgotPasswordError(call, response, identifier, isIdentifierPhone)
    }

    interface Listener {
        fun onApiForgotPasswordSuccess(devices: RegistrationResponse?, identifier: String, isIdentifierPhone: Boolean)
        fun onApiForgotPasswordError(
            call: Call<RegistrationResponse>?,
            response: Response<RegistrationResponse>?,
            identifier: String,
            isIdentifierPhone: Boolean
        )
    }
}
