package io.moj.mobile.android.motion.data.loader

import android.content.Context
import android.os.Bundle
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import io.moj.mobile.android.motion.data.model.vehicles.VinRecord

/**
 * Loads the stored record of the VIN given in the arguments (see [newArguments]) and hands it to
 * the listener, again whenever the stored records change.
 */
class VinRecordLoaderCallback(
    private val context: Context,
    private val listener: Listener
) : LoaderManager.LoaderCallbacks<VinRecord> {

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<VinRecord> =
        EntityLoader(context, VinRecord::class.java, args?.getString(ARG_VIN))

    override fun onLoadFinished(loader: Loader<VinRecord>, data: VinRecord?) {
        // Null when nothing is stored for the VIN.
        listener.onVinRecordLoaded(data)
    }

    override fun onLoaderReset(loader: Loader<VinRecord>) {}

    interface Listener {
        fun onVinRecordLoaded(vinRecord: VinRecord?)
    }

    companion object {
        private const val ARG_VIN = "ARG_VIN"

        fun newArguments(vin: String): Bundle = Bundle().apply {
            putString(ARG_VIN, vin)
        }
    }
}
