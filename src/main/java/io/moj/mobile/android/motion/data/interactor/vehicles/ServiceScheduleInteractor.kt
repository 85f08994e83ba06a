package io.moj.mobile.android.motion.data.interactor.vehicles

import io.moj.java.sdk.model.Vehicle
import io.moj.mobile.android.motion.data.repository.vehicles.ServiceScheduleRepository
import io.moj.mobile.android.motion.data.repository.vehicles.VehicleRepository
import io.moj.mobile.module.utility.android.arch.state.BaseResult
import io.moj.mobile.module.utility.android.extension.mapNetworkError
import io.moj.motion.base.core.model.ServiceSchedule
import io.moj.motion.base.core.model.UpdatedServiceSchedule
import io.moj.motion.data.model.vehicles.CompletedMaintenance

/**
 * The maintenance schedule screens: the vehicle (with its next service), the services done and
 * the changes to the schedule. Every failure becomes a [BaseResult.Error].
 */
class ServiceScheduleInteractor(
    private val vehicleRepository: VehicleRepository,
    private val serviceScheduleRepository: ServiceScheduleRepository
) {

    /** Fetches (and stores) the vehicle. */
    suspend fun getVehicle(vehicleId: String): BaseResult<Vehicle?> =
        try {
            BaseResult.Success(vehicleRepository.getVehicle(vehicleId))
        } catch (e: Exception) {
            BaseResult.Error(e.mapNetworkError())
        }

    suspend fun getCompletedServices(vehicleId: String): BaseResult<List<CompletedMaintenance?>> =
        try {
            BaseResult.Success(serviceScheduleRepository.getCompletedServices(vehicleId))
        } catch (e: Exception) {
            BaseResult.Error(e.mapNetworkError())
        }

    /** Saves the changed schedule of the vehicle; Success carries the new schedule. */
    suspend fun updateServiceSchedule(vehicleId: String, schedule: UpdatedServiceSchedule): BaseResult<ServiceSchedule> =
        try {
            BaseResult.Success(serviceScheduleRepository.updateServiceSchedule(vehicleId, schedule))
        } catch (e: Exception) {
            BaseResult.Error(e.mapNetworkError())
        }
}
