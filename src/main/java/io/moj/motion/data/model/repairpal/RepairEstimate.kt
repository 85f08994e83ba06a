package io.moj.motion.data.model.repairpal

import com.google.gson.annotations.SerializedName

/**
 * The repair estimate for a diagnostic trouble code: what the code means and what fixing it costs
 * ([dtc]), and the shops near the asked point that do the repair, nearest first ([services]).
 */
data class RepairEstimate(
    @SerializedName("dtc")
    val dtc: DtcDescription? = null,
    @SerializedName("services")
    val services: List<ServiceDescription>? = null
)
