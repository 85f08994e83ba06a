/*
 * Loads one vehicle's VehicleActivitySettings and forwards it to a Listener, holding back a null
 * result only when it is the first one delivered.
 */
package io.moj.mobile.android.motion.data.loader

import android.content.Context
import android.os.Bundle
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import io.moj.mobile.android.motion.data.model.VehicleActivitySettings

class VehicleActivitySettingsLoaderCallbacks(
    private val context: Context,
    private val listener: Listener
) : LoaderManager.LoaderCallbacks<VehicleActivitySettings> {

    /**
     * Cleared after the first onLoadFinished whatever its result, so only that first call can drop
     * a null.
     */
    private var initialLoad = true

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<VehicleActivitySettings> {
        val vehicleId = args?.getString(ARG_VEHICLE_ID)
        // A null vehicle id from a missing Bundle or key is passed to EntityLoader unchanged.
        return EntityLoader(context, VehicleActivitySettings::class.java, vehicleId)
    }

    override fun onLoadFinished(loader: Loader<VehicleActivitySettings>, data: VehicleActivitySettings?) {
        // Example: if results arrive as null, then settings, then null, the listener receives
        // settings and then null; a non-null first result is passed straight on.
        if (data == null && initialLoad) {
            // A null result on the first load is not passed to the listener
            initialLoad = false
            return
        }

        listener.onVehicleActivitySettingsListLoaded(data)
        initialLoad = false

    }

    override fun onLoaderReset(loader: Loader<VehicleActivitySettings>) {

    }

    interface Listener {
        fun onVehicleActivitySettingsListLoaded(vehicleActivitySettings: VehicleActivitySettings?)
    }

    companion object {
        private const val ARG_VEHICLE_ID = "ARG_VEHICLE_ID"

        fun newArguments(vehicleId: String?) = Bundle().apply {
            putString(ARG_VEHICLE_ID, vehicleId)
        }

        fun newInstance(context: Context, listener: Listener) =
            VehicleActivitySettingsLoaderCallbacks(
                context = context,
                listener = listener
            )
    }
}
