/*
 * Looks up one vehicle in the locally stored Vehicle table through the content provider,
 * synchronously and with no network call. The id is bound as a selection argument, and null means
 * no stored vehicle matches.
 */
package io.moj.mobile.android.motion.data.repository.vehicles

import io.moj.java.sdk.model.Vehicle
import io.moj.mobile.android.motion.data.util.ContentUri
import io.moj.motion.data.repository.vehicle.VehicleInfoRepository
import nl.qbusict.cupboard.ProviderCompartment

/**
 * Reads the vehicles stored locally through [cp].
 */
class VehicleInfoDefaultRepository(
    private val cp: ProviderCompartment
) : VehicleInfoRepository {

    override fun getVehicleById(vehicleId: String): Vehicle? =
        cp.query(ContentUri.forEntity(Vehicle::class.java), Vehicle::class.java)
            .withSelection("Id = ?", vehicleId)
            .get()
}
