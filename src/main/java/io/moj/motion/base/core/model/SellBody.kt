package io.moj.motion.base.core.model

import com.google.gson.annotations.SerializedName

/**
 * Sets the user's "Do Not Sell My Personal Information" choice.
 */
data class SellBody(
    @SerializedName("DoNotSell")
    val doNotSell: Boolean
)
