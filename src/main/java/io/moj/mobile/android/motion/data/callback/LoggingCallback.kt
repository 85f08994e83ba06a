/*
 * Adapts Retrofit's Callback to subclass hooks: onResponse and onFailure forward directly to the
 * abstract onCallbackResponse and onCallbackFailure.
 */
package io.moj.mobile.android.motion.data.callback

import android.content.Context
import io.moj.mobile.android.motion.util.weak
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

abstract class LoggingCallback<T>(cxt: Context?, private val screenName: String?, private val logEnabled: Boolean = true) : Callback<T> {
    /**
     * Read through the weak delegate rather than held as a plain reference.
     */
    protected val cxt by weak(cxt)

    override fun onResponse(call: Call<T>, response: Response<T>) {
        onCallbackResponse(call, response)
    }

    override fun onFailure(call: Call<T>, t: Throwable) {
        onCallbackFailure(call, t)
    }

    /**
     * Returns null unless a subclass overrides it.
     */
    open fun getName(): String? {
        return null
    }

    abstract fun onCallbackResponse(call: Call<T>, response: Response<T>)

    abstract fun onCallbackFailure(call: Call<T>, t: Throwable)
}
