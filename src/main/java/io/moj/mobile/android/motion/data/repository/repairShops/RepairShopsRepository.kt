package io.moj.mobile.android.motion.data.repository.repairShops

import io.moj.mobile.android.motion.migration.domain.model.Error
import io.moj.mobile.android.motion.migration.domain.model.Result
import io.moj.motion.data.model.repairshops.RepairShop
import io.moj.motion.data.model.repairshops.RepairShopDetails
import kotlinx.coroutines.flow.Flow

/**
 * Repair shops from the service link server.
 */
interface RepairShopsRepository {

    /**
     * The shops within [radiusKm] of the searched point, in the groups the server returns; the
     * user's position lets the server tell how far each shop is from the user.
     */
    suspend fun getRepairShopsNearby(
        latitude: Double,
        longitude: Double,
        radiusKm: Int,
        userLatitude: Double,
        userLongitude: Double
    ): Flow<Result<List<List<RepairShop?>>, Error>>

    suspend fun getRepairShopDetails(id: String?): Result<RepairShopDetails?, Error>
}
