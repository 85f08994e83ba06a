/*
 * Passes storage update results to a fragment that implements Listener. Each outcome is tagged
 * with the requestCode from construction, so one listener can tell its requests apart.
 */
package io.moj.mobile.android.motion.data.callback

import io.moj.motion.base.core.BaseFragment
import retrofit2.Call
import retrofit2.Response

class UpdateStorageCallback<T : BaseFragment> constructor(private val listener: T,
                                                          val requestCode: Int,
                                                          isUserTriggered: Boolean) : BaseCallback<String>(
        listener, requestCode, isUserTriggered) where T : UpdateStorageCallback.Listener {

    override fun onResponseSuccess(call: Call<String>, response: Response<String>?) {
        // The body may be null when response is null or has no body.
        listener.onUpdateStorageSuccess(response?.body(), requestCode)
    }

    override fun onResponseError(call: Call<String>, response: Response<String>) {
        listener.onUpdateStorageError(call, response, requestCode)
    }

    interface Listener {
        fun onUpdateStorageSuccess(storageData: String?, requestCode: Int)
        fun onUpdateStorageError(call: Call<String>, response: Response<String>?, requestCode: Int)
    }
}
