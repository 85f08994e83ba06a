/*
 * Connects a LoaderManager to a Listener for one vehicle's trips. newArguments stores the vehicle
 * id, onCreateLoader turns it into a TripsLoader, and onLoadFinished passes the list through
 * unchanged.
 */
package io.moj.mobile.android.motion.data.loader

import android.content.Context
import android.os.Bundle
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import io.moj.java.sdk.model.Trip

class TripsLoaderCallback private constructor(
    private val context: Context,
    private val listener: Listener
) : LoaderManager.LoaderCallbacks<List<Trip>> {

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<List<Trip>> {
        // TripsLoader needs a non-null id, so a missing Bundle or key falls back to an empty
        // string instead of failing.
        val vehicleId = args?.getString(ARG_VEHICLE_ID) ?: ""
        return TripsLoader(context, vehicleId)
    }

    /**
     * data is declared non-null here, matching the non-null List that TripsLoader returns.
     */
    override fun onLoadFinished(loader: Loader<List<Trip>>, data: List<Trip>) {
        listener.onTripsLoaded(data)
    }

    override fun onLoaderReset(loader: Loader<List<Trip>>) {

    }

    interface Listener {
        fun onTripsLoaded(trips: List<Trip>)
    }

    companion object {
        private const val ARG_VEHICLE_ID = "ARG_VEHICLE_ID"
        private const val ARG_COMPLETED = "ARG_COMPLETED"

        fun newArguments(vehicleId: String) = Bundle().apply {
            putString(ARG_VEHICLE_ID, vehicleId)
        }

        fun newInstance(context: Context, listener: Listener) =
            TripsLoaderCallback(
                context = context,
                listener = listener
            )
    }
}
