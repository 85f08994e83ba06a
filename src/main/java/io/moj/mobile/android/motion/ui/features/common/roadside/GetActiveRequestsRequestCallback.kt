package io.moj.mobile.android.motion.ui.features.common.roadside

import android.content.Context
import io.moj.mobile.android.motion.data.callback.LoggingCallback
import io.moj.motion.base.core.model.AllstateActiveRequestResponse
import retrofit2.Call
import retrofit2.Response

/**
 * Tells the listener how reading the user's open roadside requests went. The list itself is
 * stored by the persisting callback that wraps this one.
 */
class GetActiveRequestsRequestCallback(
    private val listener: CallbackListener,
    context: Context?,
    screenName: String?
) : LoggingCallback<List<AllstateActiveRequestResponse>>(context, screenName) {

    interface CallbackListener {
        fun onApiActiveRequestSuccess(response: List<AllstateActiveRequestResponse>?)
        fun onApiActiveRequestError()
    }

    override fun onCallbackResponse(
        call: Call<List<AllstateActiveRequestResponse>>,
        response: Response<List<AllstateActiveRequestResponse>>
    ) {
        if (response.isSuccessful) {
            listener.onApiActiveRequestSuccess(response.body())
        } else {
            listener.onApiActiveRequestError()
        }
    }

    override fun onCallbackFailure(call: Call<List<AllstateActiveRequestResponse>>, t: Throwable) {
        listener.onApiActiveRequestError()
    }
}
