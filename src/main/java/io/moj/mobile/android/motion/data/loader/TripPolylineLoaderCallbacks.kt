/*
 * Connects a LoaderManager to a Listener for one TripPolyline. newArguments packs a trip id into a
 * Bundle, onCreateLoader reads it back and builds an EntityLoader, and onLoadFinished hands the
 * result to the listener along with that id.
 */
package io.moj.mobile.android.motion.data.loader

import android.content.Context
import android.os.Bundle
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import io.moj.mobile.android.motion.data.model.TripPolyline

class TripPolylineLoaderCallbacks(
    private val context: Context,
    private val listener: Listener
) : LoaderManager.LoaderCallbacks<TripPolyline> {
    /**
     * Set by each onCreateLoader call and reported with every result, so it holds the id of the
     * most recent loader created through this instance; it is null before that, or when the Bundle
     * lacks the key.
     */
    var tripId: String? = null

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<TripPolyline> {
        tripId = args?.getString(ARG_TRIP_ID)
        return EntityLoader(context, TripPolyline::class.java, tripId)
    }

    override fun onLoadFinished(loader: Loader<TripPolyline>, data: TripPolyline?) {
        listener.onTripPolylineLoaded(tripId, data)
    }

    override fun onLoaderReset(loader: Loader<TripPolyline>) {}

    interface Listener {
        fun onTripPolylineLoaded(tripId: String?, tripPolyline: TripPolyline?)
    }

    companion object {
        const val ARG_TRIP_ID = "ARG_TRIP_ID"

        fun newArguments(tripId: String) = Bundle()
            .apply {
                putString(ARG_TRIP_ID, tripId)
            }

        fun newInstance(context: Context, listener: Listener) =
            TripPolylineLoaderCallbacks(
                context,
                listener
            )
    }
}
