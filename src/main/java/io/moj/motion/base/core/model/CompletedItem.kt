package io.moj.motion.base.core.model

import com.google.gson.annotations.SerializedName

/**
 * One service of a schedule interval marked as done: the date ([date], an ISO timestamp), the
 * odometer reading in [odometerUnit], and the [state] the user gave it.
 */
data class CompletedItem(
    @SerializedName("date")
    val date: String? = null,
    @SerializedName("itemId")
    val itemId: String? = null,
    @SerializedName("odometerUnit")
    val odometerUnit: String? = null,
    @SerializedName("odometer")
    val odometer: Int = 0,
    @SerializedName("state")
    val state: String? = null
)
