package io.moj.motion.base.core.model

import com.google.gson.annotations.SerializedName

/**
 * The maintenance schedule of a vehicle: the services due at each mileage ([serviceIntervals]) and
 * the services they refer to ([serviceItems]).
 */
data class ServiceSchedule(
    /**
     * The unit of the interval distances, e.g. "Miles".
     */
    @SerializedName("distanceUnit")
    val distanceUnit: String? = null,
    @SerializedName("serviceIntervals")
    val serviceIntervals: List<ServiceInterval>? = null,
    @SerializedName("serviceItems")
    val serviceItems: List<ServiceItem>? = null
)
