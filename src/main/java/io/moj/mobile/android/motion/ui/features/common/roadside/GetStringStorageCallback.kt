package io.moj.mobile.android.motion.ui.features.common.roadside

import android.content.Context
import io.moj.mobile.android.motion.data.callback.LoggingCallback
import retrofit2.Call
import retrofit2.Response
import java.lang.ref.WeakReference

/**
 * Reports the string stored under one storage key (for example the acceptance of terms). A
 * missing entry (404) is a success with a null value; other failures are errors. The listener is
 * held weakly, so a pending request does not keep a closed screen alive.
 */
class GetStringStorageCallback(
    context: Context?,
    listener: Listener,
    private val storageKey: String,
    screenName: String?
) : LoggingCallback<String>(context, screenName) {

    private val listenerRef = WeakReference(listener)

    override fun onCallbackResponse(call: Call<String>, response: Response<String>) {
        val listener = listenerRef.get() ?: return
        when {
            response.isSuccessful -> listener.onApiStorageSuccess(storageKey, response.body())
            response.code() == 404 -> listener.onApiStorageSuccess(storageKey, null)
            else -> listener.onApiStorageError(storageKey)
        }
    }

    override fun onCallbackFailure(call: Call<String>, t: Throwable) {
        listenerRef.get()?.onApiStorageError(storageKey)
    }

    interface Listener {
        fun onApiStorageSuccess(storageKey: String, value: String?)
        fun onApiStorageError(storageKey: String)
    }
}
