package io.moj.motion.base.core.model

import com.google.gson.annotations.SerializedName

/**
 * The user's choice under the CCPA "Do Not Sell My Personal Information" right.
 */
data class CcpaStatus(
    @SerializedName("DoNotSell")
    val doNotSell: Boolean? = null
)
