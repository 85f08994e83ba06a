package io.moj.mobile.android.motion.data.callback

import android.content.Context
import retrofit2.Call
import retrofit2.Response

/**
 * A named callback for calls whose outcome nobody waits for; it does nothing with it.
 */
class EmptyCallback<T>(context: Context?, screenName: String?, private val name: String) :
    LoggingCallback<T>(context, screenName) {

    override fun getName(): String? = name

    override fun onCallbackResponse(call: Call<T>, response: Response<T>) {}

    override fun onCallbackFailure(call: Call<T>, t: Throwable) {}
}
