package io.moj.mobile.android.motion.data.model.vehicles

import com.google.gson.annotations.SerializedName
import io.moj.java.sdk.model.values.Recall

/**
 * What is known locally about one VIN, stored under the VIN: its open recalls and when they were
 * last updated ([timestamp], epoch milliseconds).
 */
class VinRecord(
    @SerializedName("Id")
    val vin: String = "",
    @SerializedName("Timestamp")
    val timestamp: Long = 0L,
    @SerializedName("Recalls")
    val recalls: List<Recall>? = null
)
