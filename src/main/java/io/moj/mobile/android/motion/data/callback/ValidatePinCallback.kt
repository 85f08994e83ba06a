/*
 * Relays the outcome of a Retrofit call returning a PhoneNumber to a fragment that implements
 * Listener, by overriding the response hooks of BaseCallback, which also receives the listener,
 * request code, user-trigger flag and timeout event.
 */
package io.moj.mobile.android.motion.data.callback

import io.moj.java.sdk.model.values.PhoneNumber
import io.moj.motion.base.analytics.Event
import io.moj.motion.base.core.BaseFragment
import retrofit2.Call
import retrofit2.Response

class ValidatePinCallback<T>(
    private val listener: T,
    requestCode: Int,
    isUserTriggered: Boolean,
    timeoutEvent: Event = Event.TIMEOUT
) : BaseCallback<PhoneNumber>(listener, requestCode, isUserTriggered, timeoutEvent) where T : BaseFragment, T : ValidatePinCallback.Listener {

    override fun onResponseSuccess(call: Call<PhoneNumber>, response: Response<PhoneNumber>?) {
        // The body is forwarded unchecked, so a null response or a missing body reaches the
        // listener as null.
        listener.onApiValidatePinSuccess(response?.body())
    }

    override fun onResponseError(call: Call<PhoneNumber>, response: Response<PhoneNumber>) {
        listener.onApiValidatePinError(call, response)
    }

    /**
     * Server errors go to the same error method as other error responses, so the listener must
     * inspect the response to tell them apart.
     */
    override fun onResponseServerError(call: Call<PhoneNumber>, response: Response<PhoneNumber>) {
        listener.onApiValidatePinError(call, response)
    }

    interface Listener {
        fun onApiValidatePinSuccess(phoneNumber: PhoneNumber?)
        fun onApiValidatePinError(call: Call<PhoneNumber>, response: Response<PhoneNumber>?)
    }
}
