/*
 * Loads a single SOS contact by id through the generic entity loader and passes the result,
 * possibly null, to a listener. The private constructor forces creation through newInstance, and
 * the id travels in a Bundle built by newArguments, so both sides share the ARG_CONTACT_ID key.
 */
package io.moj.mobile.android.motion.data.loader

import android.content.Context
import android.os.Bundle
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import io.moj.motion.data.model.sos.SosContact

class SosContactLoaderCallbacks private constructor(
        private val context: Context,
        private val listener: Listener
) : LoaderManager.LoaderCallbacks<SosContact> {

    companion object {
        private const val ARG_CONTACT_ID = "ARG_CONTACT_ID"

        fun newInstance(context: Context, listener: Listener): SosContactLoaderCallbacks {
            return SosContactLoaderCallbacks(context, listener)
        }

        fun newArguments(contactId: String): Bundle {
            val arguments = Bundle()

            arguments.putString(ARG_CONTACT_ID, contactId)

            return arguments
        }
    }

    interface Listener {
        fun onSosContactLoaded(sosContact: SosContact?)
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<SosContact> {
        // A missing Bundle or id does not throw here; it falls back to an empty string and the
        // loader is created anyway.
        val contactId: String = args?.getString(ARG_CONTACT_ID) ?: ""

        return EntityLoader(context, SosContact::class.java, contactId)
    }

    override fun onLoadFinished(loader: Loader<SosContact>, data: SosContact?) {
        listener.onSosContactLoaded(data)
    }

    override fun onLoaderReset(loader: Loader<SosContact>) {}
}
