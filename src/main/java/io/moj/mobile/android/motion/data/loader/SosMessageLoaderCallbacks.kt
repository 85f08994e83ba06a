/*
 * Loads the single stored SOS message and passes it, possibly null, to a listener. The record is
 * looked up by a fixed id, so args from LoaderManager are ignored and every instance reads the
 * same row.
 */
package io.moj.mobile.android.motion.data.loader

import android.content.Context
import android.os.Bundle
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import io.moj.motion.data.model.sos.SosMessage

class SosMessageLoaderCallbacks private constructor(
        private val context: Context,
        private val listener: Listener
) : LoaderManager.LoaderCallbacks<SosMessage> {

    companion object {
        fun newInstance(context: Context, listener: Listener): SosMessageLoaderCallbacks {
            return SosMessageLoaderCallbacks(context, listener)
        }
    }

    interface Listener {
        fun onSosMessageLoaded(sosMessage: SosMessage?)
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<SosMessage> {
        // The fixed key means only one SOS message record is ever read here.
        return EntityLoader(context, SosMessage::class.java, "SINGLETON_ID")
    }

    override fun onLoadFinished(loader: Loader<SosMessage>, data: SosMessage?) {
        listener.onSosMessageLoaded(data)
    }

    override fun onLoaderReset(loader: Loader<SosMessage>) {}
}
