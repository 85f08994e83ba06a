/*
 * Turns Settings received through a wrapped LoggingCallback into a VehicleActivitySettings tagged
 * with a vehicle id, using the DataCallback base class.
 */
package io.moj.mobile.android.motion.data.callback

import android.content.Context
import io.moj.java.sdk.model.stream.Settings
import io.moj.mobile.android.motion.data.model.VehicleActivitySettings

class VehicleActivitySettingsDataPersistingCallback private constructor(
    context: Context,
    private val vehicleId: String,
    wrapped: LoggingCallback<Settings>
) :
    DataCallback<Settings, VehicleActivitySettings>(context, wrapped) {
    /**
     * Each received Settings is paired with the vehicle id fixed at construction.
     */
    override fun onTransform(data: Settings): VehicleActivitySettings =
        VehicleActivitySettings(vehicleId, data)

    /**
     * The constructor is private, so instances are made only through wrap.
     */
    companion object {
        fun wrap(context: Context, vehicleId: String, wrapped: LoggingCallback<Settings>) =
            VehicleActivitySettingsDataPersistingCallback(context, vehicleId, wrapped)
    }
}
