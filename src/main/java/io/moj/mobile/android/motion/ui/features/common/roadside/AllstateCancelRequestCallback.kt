/*
 * Turns the answer to one roadside cancel request into one of two listener calls. A 2xx response
 * reports the cancelled request id. A non-2xx response or a failed call reports an error with no
 * details.
 */
package io.moj.mobile.android.motion.ui.features.common.roadside

import android.content.Context
import io.moj.mobile.android.motion.data.callback.LoggingCallback
import retrofit2.Call
import retrofit2.Response

/**
 * The answer to cancelling roadside request [requestId].
 */
class AllstateCancelRequestCallback(
    context: Context?,
    private val requestId: String,
    private val listener: Listener,
    screenName: String?
) : LoggingCallback<Void>(context, screenName) {

    interface Listener {
        fun onRequestCancelled(requestId: String)
        fun onRequestCancelingError()
    }

    /**
     * The id comes from the constructor, not from the response, whose body is Void.
     */
    override fun onCallbackResponse(call: Call<Void>, response: Response<Void>) {
        if (response.isSuccessful) {
            listener.onRequestCancelled(requestId)
        } else {
            listener.onRequestCancelingError()
        }
    }

    override fun onCallbackFailure(call: Call<Void>, t: Throwable) {
        listener.onRequestCancelingError()
    }
}
