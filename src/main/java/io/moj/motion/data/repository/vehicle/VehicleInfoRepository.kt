package io.moj.motion.data.repository.vehicle

import io.moj.java.sdk.model.Vehicle

/**
 * The vehicles known on this device.
 */
interface VehicleInfoRepository {

    /** The stored vehicle [vehicleId]; null when it is not stored. Reads the database. */
    fun getVehicleById(vehicleId: String): Vehicle?
}
