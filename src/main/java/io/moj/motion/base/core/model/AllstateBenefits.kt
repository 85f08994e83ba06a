package io.moj.motion.base.core.model

import com.google.gson.annotations.SerializedName

/**
 * The user's roadside benefits: the number of covered services ([credits]) left.
 */
data class AllstateBenefits(
    @SerializedName("credits")
    val credits: Int = 0
)
