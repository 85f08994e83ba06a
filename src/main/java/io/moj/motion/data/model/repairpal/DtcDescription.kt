package io.moj.motion.data.model.repairpal

import com.google.gson.annotations.SerializedName

/**
 * A repair estimate for a diagnostic trouble code: what the code means and what fixing it costs.
 */
data class DtcDescription(
    @SerializedName("code")
    val code: String? = null,
    @SerializedName("description")
    val description: String? = null,
    @SerializedName("details")
    val details: String? = null,
    /**
     * The repairs that resolve the code, the most likely first.
     */
    @SerializedName("resolution")
    val resolution: List<Resolution>? = null
) {

    data class Resolution(
        @SerializedName("name")
        val name: String? = null,
        /**
         * The estimated price, already formatted for display (e.g. "$120 - $180").
         */
        @SerializedName("estimatedPrice")
        val estimatedPrice: String? = null
    )
}
