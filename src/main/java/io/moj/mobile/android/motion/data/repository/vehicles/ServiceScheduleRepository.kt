package io.moj.mobile.android.motion.data.repository.vehicles

import io.moj.motion.base.core.model.ServiceSchedule
import io.moj.motion.base.core.model.UpdatedServiceSchedule
import io.moj.motion.data.model.vehicles.CompletedMaintenance

/**
 * The maintenance of a vehicle on the server.
 */
interface ServiceScheduleRepository {

    /** The services done on the vehicle. */
    suspend fun getCompletedServices(vehicleId: String): List<CompletedMaintenance?>

    /** Saves the changed schedule of the vehicle (e.g. services done) and returns the new one. */
    suspend fun updateServiceSchedule(vehicleId: String, schedule: UpdatedServiceSchedule): ServiceSchedule
}
