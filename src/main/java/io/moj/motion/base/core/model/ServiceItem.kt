package io.moj.motion.base.core.model

import com.google.gson.annotations.SerializedName

/**
 * One maintenance service of a schedule (e.g. an oil change), referred to by its [itemId].
 */
data class ServiceItem(
    @SerializedName("itemId")
    val itemId: String? = null
)
