package io.moj.mobile.android.motion.data.repository.vehicles

import io.moj.java.sdk.model.Vehicle
import io.moj.motion.base.core.model.vehicles.VehiclesStorage

/**
 * The user's vehicles on the server; what is fetched is also stored locally.
 */
interface VehicleRepository {

    /** Fetches the vehicle and stores it. */
    suspend fun getVehicle(vehicleId: String): Vehicle

    /**
     * The picture chosen for the vehicle, from the "Motion.Vehicles" item of the user's storage;
     * null when none is chosen.
     */
    suspend fun getVehicleImage(vehicleId: String): VehiclesStorage.Vehicle.VehicleImage?
}
