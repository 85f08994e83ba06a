package io.moj.mobile.android.motion.data.loader

import android.content.Context
import android.os.Bundle
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import io.moj.java.sdk.model.Trip

/**
 * Delivers one trip and flags whether it is the first delivery to this instance.
 */
class TripLoaderCallbacks(
        private val context: Context,
        private val listener: Listener
) : LoaderManager.LoaderCallbacks<Trip> {
    companion object {
        const val ARG_TRIP_ID = "ARG_TRIP_ID"

        fun newInstance(context: Context, listener: Listener): TripLoaderCallbacks {
            return TripLoaderCallbacks(context, listener)
        }

        fun newArguments(tripId: String): Bundle {
            val arguments = Bundle()

            arguments.putString(ARG_TRIP_ID, tripId)

            return arguments
        }
    }

    interface Listener {
        /**
         * Called when Trip entity is loaded
         * @param tripId Trip ID passed to loader
         * @param trip Trip with given ID or null
         * @param isFirstLoad When true, this is the first load delivered to these callbacks
         */
        fun onTripLoaded(tripId: String?, trip: Trip?, isFirstLoad: Boolean)
    }

    private var initialized: Boolean = false
    /**
     * Captured in onCreateLoader so each result is reported with the id it was requested for.
     */
    private var tripId: String? = null

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Trip> {
        // A missing bundle or key leaves tripId null, and that null is passed to the loader.
        tripId = args?.getString(ARG_TRIP_ID)

        return EntityLoader(context, Trip::class.java, tripId)
    }

    override fun onLoadFinished(loader: Loader<Trip>, data: Trip?) {
        listener.onTripLoaded(tripId, data, !initialized)

        // Never reset, even when a new loader is created, so every delivery after the first
        // reports false.
        initialized = true
    }

    override fun onLoaderReset(loader: Loader<Trip>) {}
}
