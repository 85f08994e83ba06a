/*
 * Implements ServiceScheduleRepository on top of SFApi. Each method starts the matching SFApi call
 * and suspends in await until it completes. The call gets an EmptyCallback tagged with this
 * class's simple name and the name of the operation.
 */
package io.moj.mobile.android.motion.data.repository.vehicles

import io.moj.mobile.android.motion.App
import io.moj.mobile.android.motion.data.callback.EmptyCallback
import io.moj.mobile.android.motion.util.extension.await
import io.moj.motion.data.api.SFApi
import io.moj.motion.base.core.model.ServiceSchedule
import io.moj.motion.base.core.model.UpdatedServiceSchedule
import io.moj.motion.data.model.vehicles.CompletedMaintenance

class ServiceScheduleDefaultRepository(
    private val app: App,
    private val sfApi: SFApi
) : ServiceScheduleRepository {

    /**
     * The list type allows null entries, so callers must handle a null element as well as an empty
     * list.
     */
    override suspend fun getCompletedServices(vehicleId: String): List<CompletedMaintenance?> =
        sfApi.getCompletedServices(vehicleId)
            .await(callback = EmptyCallback(app, javaClass.simpleName, "GetCompletedServices"))

    override suspend fun updateServiceSchedule(vehicleId: String, schedule: UpdatedServiceSchedule): ServiceSchedule =
        sfApi.updateServiceSchedule(vehicleId, schedule)
            .await(callback = EmptyCallback(app, javaClass.simpleName, "UpdateServiceSchedule"))
}
