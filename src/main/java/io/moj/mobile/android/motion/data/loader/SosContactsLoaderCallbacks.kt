/*
 * Loads every saved SOS contact with ListLoader and hands the list to a listener. No selection or
 * ordering is set on the loader, so rows come in whatever order the query returns, and args from
 * LoaderManager are ignored.
 */
package io.moj.mobile.android.motion.data.loader

import android.content.Context
import android.os.Bundle
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import io.moj.motion.data.model.sos.SosContact

class SosContactsLoaderCallbacks private constructor(
        private val context: Context,
        private val listener: Listener
) : LoaderManager.LoaderCallbacks<List<SosContact>> {

    companion object {
        fun newInstance(context: Context, listener: Listener): SosContactsLoaderCallbacks {
            return SosContactsLoaderCallbacks(context, listener)
        }
    }

    interface Listener {
        fun onSosContactsLoaded(sosContacts: List<SosContact>)
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<List<SosContact>> {
        return ListLoader(context, SosContact::class.java)
    }

    /**
     * Unlike the other callbacks here, data is declared non-null, so the listener receives a
     * non-null list.
     */
    override fun onLoadFinished(loader: Loader<List<SosContact>>, data: List<SosContact>) {
        listener.onSosContactsLoaded(data)
    }

    override fun onLoaderReset(loader: Loader<List<SosContact>>) {}
}
