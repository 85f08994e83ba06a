package io.moj.mobile.android.motion.data.callback

import android.content.Context

/**
 * Stores the response body as it is (see [DataCallback]). Either wraps a callback that then gets
 * the response ([wrap]), or stands alone under a name, for calls made only to refresh the store.
 */
open class DataPersistingCallback<T> : DataCallback<T, T> {

    private val name: String?

    constructor(context: Context?, screenName: String?, name: String) : super(context, screenName, null, false) {
        this.name = name
    }

    private constructor(context: Context?, wrapped: LoggingCallback<T>) : super(context, wrapped) {
        this.name = null
    }

    override fun onTransform(data: T): T = data

    override fun getName(): String? = name ?: super.getName()

    companion object {
        @JvmStatic
        fun <T> wrap(context: Context?, wrapped: LoggingCallback<T>): DataPersistingCallback<T> =
            DataPersistingCallback(context, wrapped)
    }
}
