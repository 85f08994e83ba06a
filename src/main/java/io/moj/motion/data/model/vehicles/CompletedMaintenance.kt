package io.moj.motion.data.model.vehicles

import com.google.gson.annotations.SerializedName
import io.moj.java.sdk.model.values.Distance

/**
 * A maintenance service the user marked as done: when ([completedDate], an ISO timestamp) and at
 * which odometer reading.
 */
data class CompletedMaintenance(
    @SerializedName("itemId")
    val itemId: String? = null,
    @SerializedName("completedDate")
    val completedDate: String? = null,
    @SerializedName("completedOdometer")
    val completedOdometer: Distance? = null
)
