/*
 * Connects a LoaderManager to a Listener for one vehicle's VehicleSound. It builds a
 * VehicleSoundSettingsLoader from the id stored by newArguments and passes the loader's nullable
 * result straight on.
 */
package io.moj.mobile.android.motion.data.loader

import android.content.Context
import android.os.Bundle
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import io.moj.mobile.android.motion.data.model.VehicleSound

class VehicleSoundSettingsLoaderCallbacks(
    private val context: Context,
    private val listener: Listener
) : LoaderManager.LoaderCallbacks<VehicleSound?> {

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<VehicleSound?> {
        // The id must be present: a null Bundle or a missing key throws NullPointerException here,
        // so callers must pass a Bundle built by newArguments.
        val vehicleId = args?.getString(ARG_VEHICLE_ID)!!
        return VehicleSoundSettingsLoader(context, vehicleId)
    }

    override fun onLoadFinished(loader: Loader<VehicleSound?>, data: VehicleSound?) {
        // data is null when the stored sound map is absent or has no entry for this vehicle.
        listener.onVehicleSoundSettingsLoaded(data)
    }

    override fun onLoaderReset(loader: Loader<VehicleSound?>) {
    }

    interface Listener {
        fun onVehicleSoundSettingsLoaded(vehicleSound: VehicleSound?)
    }

    companion object {
        private const val ARG_VEHICLE_ID = "ARG_VEHICLE_ID"

        fun newArguments(vehicleId: String): Bundle = Bundle().apply {
            putString(ARG_VEHICLE_ID, vehicleId)
        }

        fun newInstance(context: Context, listener: Listener) = VehicleSoundSettingsLoaderCallbacks(context, listener)
    }
}
