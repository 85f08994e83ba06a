/*
 * Looks up a Storage record by the key given at construction and reports to a listener what
 * StorageHelper.parseTosStatus makes of it. The key is fixed for each instance, so checking
 * another key needs another callbacks object.
 */
package io.moj.mobile.android.motion.data.loader

import android.content.Context
import android.os.Bundle
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import io.moj.mobile.android.motion.data.helper.StorageHelper
import io.moj.mobile.android.motion.data.model.Storage

/**
 * Determines whether Terms Of Service has been accepted by key value.
 */
class TermsOfServiceStatusLoaderCallbacks private constructor(
        private val context: Context,
        private val listener: Listener,
        private val storageKey: String
) : LoaderManager.LoaderCallbacks<Storage?> {

    companion object {
        fun newInstance(context: Context, listener: Listener, storageKey: String): TermsOfServiceStatusLoaderCallbacks {
            return TermsOfServiceStatusLoaderCallbacks(context, listener, storageKey)
        }
    }

    interface Listener {
        /**
         * The key is passed back so that one listener can tell results for several keys apart.
         */
        fun onTosResult(storageKey: String, accepted: Boolean?)
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Storage?> {
        return EntityLoader(context, Storage::class.java, storageKey)
    }

    override fun onLoadFinished(loader: Loader<Storage?>, data: Storage?) {
        // A missing record reaches parseTosStatus as null, and the listener gets whatever Boolean
        // or null it returns.
        listener.onTosResult(storageKey, StorageHelper.parseTosStatus(data))
    }

    override fun onLoaderReset(loader: Loader<Storage?>) {}
}
