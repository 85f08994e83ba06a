/*
 * Loader callbacks that read the stored AllstateActiveRequestResponse rows whose vin column
 * matches the VIN in the loader arguments, and pass the listener one RoadsideCardData. Callers
 * build them with newInstance and hand newArguments(vin) to the loader manager, since
 * onCreateLoader reads the VIN from those arguments.
 */
package io.moj.mobile.android.motion.ui.features.common.overview

import android.content.Context
import android.os.Bundle
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import io.moj.mobile.android.motion.data.loader.ListLoader
import io.moj.mobile.android.motion.ui.home.contextualcard.RoadsideCardData
import io.moj.motion.base.core.model.AllstateActiveRequestResponse

/**
 * Loads the stored roadside requests of one vehicle (by VIN) and delivers the first one as card
 * data, or null when the vehicle has none.
 */
class AllstateCardLoaderCallbacks private constructor(
    private val context: Context,
    private val listener: Listener
) : LoaderManager.LoaderCallbacks<List<AllstateActiveRequestResponse>> {

    interface Listener {
        fun onAllstateLoaded(activeRequest: RoadsideCardData?)
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<List<AllstateActiveRequestResponse>> {
        // Missing arguments select with an empty VIN.
        val vin = args?.getString(ARG_VIN).orEmpty()
        return ListLoader(context, AllstateActiveRequestResponse::class.java)
            .withSelection("vin = ?", vin)
    }

    override fun onLoadFinished(
        loader: Loader<List<AllstateActiveRequestResponse>>,
        data: List<AllstateActiveRequestResponse>?
    ) {
        // Delivers the first response that RoadsideCardData.fromRequest converts; null when data
        // is null or empty, or when no response converts.
        listener.onAllstateLoaded(data?.firstNotNullOfOrNull { RoadsideCardData.fromRequest(it) })
    }

    /**
     * Nothing from the loaded data is held here, so there is nothing to release.
     */
    override fun onLoaderReset(loader: Loader<List<AllstateActiveRequestResponse>>) {}

    companion object {
        private const val ARG_VIN = "ARG_VIN"

        fun newInstance(context: Context, listener: Listener): AllstateCardLoaderCallbacks {
            return AllstateCardLoaderCallbacks(context, listener)
        }

        fun newArguments(vin: String): Bundle = Bundle().apply { putString(ARG_VIN, vin) }
    }
}
