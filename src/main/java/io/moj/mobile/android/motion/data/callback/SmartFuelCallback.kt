/*
 * Delivers a gas station lookup result to a fragment that implements Listener. A success passes
 * the possibly null body, and an error passes the call and response.
 */
package io.moj.mobile.android.motion.data.callback

import io.moj.motion.base.core.BaseFragment
import io.moj.motion.base.core.model.opis.GasStation
import retrofit2.Call
import retrofit2.Response

/**
 * Always passes true as the third BaseCallback argument, which the sibling callbacks fill from
 * isUserTriggered.
 */
class SmartFuelCallback<T :BaseFragment>(private val listener: T, requestCode: Int):
        BaseCallback<GasStation>(listener, requestCode, true) where T : SmartFuelCallback.Listener {

    override fun onResponseSuccess(call: Call<GasStation>, response: Response<GasStation>?) {
        listener.onSmartFuelSuccess(response?.body())
    }

    override fun onResponseError(call: Call<GasStation>, response: Response<GasStation>) {
        listener.onSmartFuelError(call, response)
    }

    interface Listener {
        fun onSmartFuelSuccess(gasStations: GasStation?)
        fun onSmartFuelError(call: Call<GasStation>, response: Response<GasStation>)
    }
}
