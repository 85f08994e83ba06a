/*
 * Builds a loader for one geofence from an id carried in a Bundle and hands the loaded geofence,
 * possibly null, to a listener. Callers build the Bundle with newArguments and pass it to
 * LoaderManager when starting the loader; onGeofenceLoaded then runs for each result the loader
 * delivers.
 */
package io.moj.mobile.android.motion.data.loader

import android.content.Context
import android.os.Bundle
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import io.moj.mobile.android.motion.data.model.Geofence

class GeofenceLoaderCallback(
        private val context: Context,
        private val listener: Listener
) : LoaderManager.LoaderCallbacks<Geofence> {

    companion object {
        private const val ARG_GEOFENCE_ID = "ARG_GEOFENCE_ID"

        fun newInstance(context: Context, listener: Listener): GeofenceLoaderCallback {
            return GeofenceLoaderCallback(context, listener)
        }

        /**
         * Stores the id under ARG_GEOFENCE_ID, the only key onCreateLoader reads.
         */
        fun newArguments(geofenceId: String): Bundle {
            val arguments = Bundle()

            arguments.putString(ARG_GEOFENCE_ID, geofenceId)

            return arguments
        }
    }

    interface Listener {
        fun onGeofenceLoaded(geofence: Geofence?)
    }

    /**
     * Args must come from newArguments: if the Bundle or the id is missing, the !! throws when
     * LoaderManager creates the loader.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Geofence> {
        return GeofenceLoader(context, args?.getString(ARG_GEOFENCE_ID)!!)
    }

    override fun onLoadFinished(loader: Loader<Geofence>, data: Geofence?) {
        listener.onGeofenceLoaded(data)
    }

    override fun onLoaderReset(loader: Loader<Geofence>) {}
}
