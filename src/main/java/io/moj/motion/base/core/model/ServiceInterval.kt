package io.moj.motion.base.core.model

import com.google.gson.annotations.SerializedName

/**
 * The services due when a vehicle reaches a mileage ([distanceKey], in miles), and whether they
 * have been done.
 */
data class ServiceInterval(
    @SerializedName("distanceKey")
    val distanceKey: Float = 0f,
    @SerializedName("completed")
    val completed: Boolean = false,
    /**
     * The [ServiceItem.itemId]s of the services due.
     */
    @SerializedName("serviceItems")
    val serviceItems: List<String>? = null
)
