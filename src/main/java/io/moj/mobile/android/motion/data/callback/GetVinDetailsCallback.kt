/*
 * Forwards the result of a VIN details request to a fragment that implements Listener. A success
 * passes the possibly null body, and an error passes the call and response through unchanged.
 */
package io.moj.mobile.android.motion.data.callback

import io.moj.java.sdk.model.values.VinDetails
import io.moj.motion.base.core.BaseFragment
import retrofit2.Call
import retrofit2.Response

/**
 * T must be both a BaseFragment and a Listener, so one object is both the base callback's owner
 * and the receiver of results.
 */
class GetVinDetailsCallback<T : BaseFragment>(private val listener: T,
                                              requestCode: Int,
                                              isUserTriggered: Boolean = false)
    : BaseCallback<VinDetails>(listener, requestCode, isUserTriggered) where T : GetVinDetailsCallback.Listener {

    override fun onResponseSuccess(call: Call<VinDetails>, response: Response<VinDetails>?) {
        listener.onApiGetVinDetailsSuccess(response?.body())
    }

    override fun onResponseError(call: Call<VinDetails>, response: Response<VinDetails>) {
        listener.onApiGetVinDetailsError(call, response)
    }

    interface Listener {
        fun onApiGetVinDetailsSuccess(vinDetails: VinDetails?)
        fun onApiGetVinDetailsError(call: Call<VinDetails>, response: Response<VinDetails>)
    }
}
