package io.moj.motion.data.model.vehicles

import com.google.gson.annotations.SerializedName
import io.moj.motion.base.core.model.vehicles.TireScanStatus
import java.util.Date

/**
 * One scan of a tire photo, kept in the vehicle's documents: the photo ([imageUri]), when it was
 * taken and what the scan found.
 */
data class TireScan(
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("createdOn")
    val createdOn: Date? = null,
    @SerializedName("imageUri")
    val imageUri: String? = null,
    @SerializedName("tireScanStatus")
    val tireScanStatus: TireScanStatus = TireScanStatus()
)
