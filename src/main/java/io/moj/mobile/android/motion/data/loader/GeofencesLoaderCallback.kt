/*
 * Starts a loader for the full geofence list with sound settings applied and forwards each
 * delivered list to a listener. Args are ignored, so every instance loads the same data, and
 * onGeofenceListLoaded runs again each time the loader delivers.
 */
package io.moj.mobile.android.motion.data.loader

import android.content.Context
import android.os.Bundle
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import io.moj.mobile.android.motion.data.model.Geofence

class GeofencesLoaderCallback(
        private val context: Context,
        private val listener: Listener
) : LoaderManager.LoaderCallbacks<List<Geofence>> {

    companion object {
        fun newInstance(context: Context, listener: Listener): GeofencesLoaderCallback {
            return GeofencesLoaderCallback(context, listener)
        }
    }

    interface Listener {
        fun onGeofenceListLoaded(geofenceList: List<Geofence>?)
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<List<Geofence>> {
        return GeofencesLoader(context)
    }

    override fun onLoadFinished(loader: Loader<List<Geofence>>, data: List<Geofence>?) {
        listener.onGeofenceListLoaded(data)
    }

    /**
     * Nothing to release, since the callbacks keep no reference to the delivered list.
     */
    override fun onLoaderReset(loader: Loader<List<Geofence>>) {}
}
