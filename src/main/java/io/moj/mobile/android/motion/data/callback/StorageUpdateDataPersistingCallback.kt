/*
 * Pairs a fetched string with the storage key given at construction, producing a Storage record
 * for DataCallback.
 */
package io.moj.mobile.android.motion.data.callback

import android.content.Context
import io.moj.mobile.android.motion.data.model.Storage

class StorageUpdateDataPersistingCallback @JvmOverloads constructor(context: Context, private val key: String, wrapped: LoggingCallback<String>? = null)
    : DataCallback<String, Storage>(context, wrapped) {

    override fun onTransform(data: String): Storage = Storage(key, data)
}
