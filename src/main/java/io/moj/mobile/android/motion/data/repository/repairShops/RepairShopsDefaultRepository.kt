/*
 * Fetches repair shops from ServiceLinkApi and wraps each outcome in a Result, turning any thrown
 * Exception into Error.GeneralError so that it does not propagate. The nearby search returns a
 * cold Flow. Its request runs only when the flow is collected, and again on every collection. The
 * details lookup is a plain suspend call that runs on the caller's dispatcher. Both requests pass
 * await an EmptyCallback built from the class's simple name and an operation label.
 */
package io.moj.mobile.android.motion.data.repository.repairShops

import io.moj.mobile.android.motion.App
import io.moj.mobile.android.motion.data.callback.EmptyCallback
import io.moj.mobile.android.motion.migration.domain.model.Error
import io.moj.mobile.android.motion.migration.domain.model.Result
import io.moj.mobile.android.motion.util.extension.await
import io.moj.motion.data.api.ServiceLinkApi
import io.moj.motion.data.model.repairshops.RepairShop
import io.moj.motion.data.model.repairshops.RepairShopDetails
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class RepairShopsDefaultRepository(
    private val app: App,
    private val serviceLinkApi: ServiceLinkApi,
) : RepairShopsRepository {

    override suspend fun getRepairShopsNearby(
        latitude: Double,
        longitude: Double,
        radiusKm: Int,
        userLatitude: Double,
        userLongitude: Double
    ): Flow<Result<List<List<RepairShop?>>, Error>> {
        // flowOn moves the API call and await onto Dispatchers.IO while the collector keeps its
        // own context; building the flow itself starts no request.
        return flow {
            // Each collection emits exactly one Result: the whole list, or the request's failure.
            emit(
                try {
                    val repairShops = serviceLinkApi.getRepairShops(
                        latitude,
                        longitude,
                        radiusKm,
                        userLatitude,
                        userLongitude
                    ).await(callback = EmptyCallback(app, javaClass.simpleName, "GetRepairShopsNearby"))
                    Result.success(repairShops)
                } catch (e: Exception) {
                    Result.failure(Error.GeneralError(e))
                }
            )
        }.flowOn(Dispatchers.IO)
    }

    override suspend fun getRepairShopDetails(
        id: String?
    ): Result<RepairShopDetails?, Error> {
        // A null id goes to the API unchanged, and any exception from the call or await becomes
        // Error.GeneralError holding the original exception.
        return try {
            val details = serviceLinkApi.getRepairShopDetails(id)
                .await(callback = EmptyCallback(app, javaClass.simpleName, "GetRepairShopDetails"))
            Result.success(details)
        } catch (e: Exception) {
            Result.failure(Error.GeneralError(e))
        }
    }
}
