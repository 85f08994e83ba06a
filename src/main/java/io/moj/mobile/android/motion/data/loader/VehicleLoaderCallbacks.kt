/*
 * Loads one Vehicle by id for a LoaderManager and hands the result, which may be null, to a
 * Listener; newArguments builds the Bundle that onCreateLoader reads.
 */
package io.moj.mobile.android.motion.data.loader

import android.content.Context
import android.os.Bundle
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import io.moj.java.sdk.model.Vehicle

class VehicleLoaderCallbacks(
    private val context: Context,
    private val listener: Listener
) : LoaderManager.LoaderCallbacks<Vehicle> {
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Vehicle> {
        // A missing Bundle or key yields null, which goes to EntityLoader as is.
        val vehicleId = args?.getString(ARG_VEHICLE_ID)
        return EntityLoader(context, Vehicle::class.java, vehicleId)
    }

    override fun onLoadFinished(loader: Loader<Vehicle>, data: Vehicle?) {
        listener.onVehicleLoaded(data)
    }

    /**
     * No reference to the loaded vehicle is held here, so there is nothing to release on reset.
     */
    override fun onLoaderReset(loader: Loader<Vehicle>) {

    }

    interface Listener {
        fun onVehicleLoaded(vehicle: Vehicle?)
    }

    companion object {
        private const val ARG_VEHICLE_ID = "ARG_VEHICLE_ID"

        fun newArguments(vehicleId: String?) = Bundle().apply {
            putString(ARG_VEHICLE_ID, vehicleId)
        }

        fun newInstance(context: Context, listener: Listener) =
            VehicleLoaderCallbacks(
                context = context,
                listener = listener
            )
    }
}
