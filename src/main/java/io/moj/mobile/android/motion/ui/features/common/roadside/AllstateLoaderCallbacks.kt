/*
 * Loader callbacks that read the stored open roadside requests for the VIN placed in the loader
 * arguments, and turn the first row into the data the home map shows. A caller builds the
 * callbacks with newInstance and the bundle with newArguments, then hands both to a LoaderManager.
 * Each finished load calls the listener once, with null when the result is empty or missing.
 */
package io.moj.mobile.android.motion.ui.features.common.roadside

import android.content.Context
import android.os.Bundle
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.google.android.gms.maps.model.LatLng
import io.moj.mobile.android.motion.data.loader.ListLoader
import io.moj.motion.base.core.model.AllstateActiveRequestResponse

/**
 * Loads the stored open roadside requests of one vehicle (by VIN) and delivers the first one, or
 * null when the vehicle has none.
 */
class AllstateLoaderCallbacks private constructor(
    private val context: Context,
    private val listener: Listener
) : LoaderManager.LoaderCallbacks<List<AllstateActiveRequestResponse>> {

    interface Listener {
        fun onAllstateLoaded(activeRequest: RoadsideHomeData?)
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<List<AllstateActiveRequestResponse>> {
        // A missing bundle or VIN becomes an empty string, so the selection argument is never
        // null.
        val vin = args?.getString(ARG_VIN).orEmpty()
        return ListLoader(context, AllstateActiveRequestResponse::class.java)
            .withSelection("vin = ?", vin)
    }

    override fun onLoadFinished(
        loader: Loader<List<AllstateActiveRequestResponse>>,
        data: List<AllstateActiveRequestResponse>?
    ) {
        listener.onAllstateLoaded(data?.firstOrNull()?.toHomeData())
    }

    override fun onLoaderReset(loader: Loader<List<AllstateActiveRequestResponse>>) {}

    private fun AllstateActiveRequestResponse.toHomeData(): RoadsideHomeData {
        val lat = providerLatitude
        val lng = providerLongitude
        // The provider position is set only when both coordinates are present; if either is
        // missing, the location is null.
        return RoadsideHomeData(
            id,
            status,
            providerName,
            if (lat != null && lng != null) LatLng(lat, lng) else null
        )
    }

    companion object {
        private const val ARG_VIN = "ARG_VIN"

        fun newInstance(context: Context, listener: Listener) = AllstateLoaderCallbacks(context, listener)

        fun newArguments(vin: String): Bundle = Bundle().apply { putString(ARG_VIN, vin) }
    }
}
