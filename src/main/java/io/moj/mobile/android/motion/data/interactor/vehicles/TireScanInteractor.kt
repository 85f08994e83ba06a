package io.moj.mobile.android.motion.data.interactor.vehicles

import io.moj.java.sdk.model.response.DataResponse
import io.moj.mobile.module.utility.android.arch.state.BaseResult
import io.moj.motion.base.core.model.vehicles.TireScanStatus
import io.moj.motion.data.model.vehicles.TireScan
import io.moj.motion.ui.features.vehicles.tires.TireLocation
import okhttp3.MultipartBody

/**
 * Interactor for tire scan operations
 * Handles photo processing, scan history, and scan deletion
 */
interface TireScanInteractor {

    /**
     * Process a tire photo
     * @param vehicleId The vehicle ID
     * @param tireLocation The tire being photographed
     * @param data Multipart photo data
     * @return Result containing the tire scan status
     */
    suspend fun processTirePhoto(
        vehicleId: String,
        tireLocation: TireLocation,
        data: MultipartBody.Part
    ): BaseResult<TireScanStatus>

    /**
     * Delete a tire scan
     * @param tireScanId The scan ID to delete
     * @return Result indicating success/failure
     */
    suspend fun deleteTireScan(tireScanId: String): BaseResult<Unit>

    /**
     * Get tire scan history for a vehicle
     * @param vehicleId The vehicle ID
     * @param documentType The document type to filter by
     * @param tireLocation Optional filter for specific tire
     * @return Result containing tire scans
     */
    suspend fun getTireScanHistory(
        vehicleId: String,
        documentType: String,
        tireLocation: String? = null
    ): BaseResult<DataResponse<TireScan>>
}
