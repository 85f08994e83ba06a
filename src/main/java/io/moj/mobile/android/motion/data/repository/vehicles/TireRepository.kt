package io.moj.mobile.android.motion.data.repository.vehicles

import io.moj.java.sdk.model.response.DataResponse
import io.moj.motion.base.core.model.vehicles.TireScanStatus
import io.moj.motion.data.model.vehicles.TireScan
import okhttp3.MultipartBody

/**
 * Tire scans of a vehicle: photos sent to the image server to be read, and the scans kept among
 * the vehicle's documents.
 */
interface TireRepository {

    /** Sends the photo of the tire at [tireLocation] and returns what the scan found. */
    suspend fun processTirePhoto(vehicleId: String, tireLocation: String, data: MultipartBody.Part): TireScanStatus

    suspend fun deleteTireScan(tireScanId: String)

    /** The scans of the vehicle kept as documents of [documentType], of one tire when given. */
    suspend fun getTireScanHistory(vehicleId: String, documentType: String, tireLocation: String?): DataResponse<TireScan>
}
