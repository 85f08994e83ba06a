/*
 * Lists the states Gson maps from an active request's status string; each constant's serialized
 * name equals its own name.
 */
package io.moj.motion.base.core.model.enums

import com.google.gson.annotations.SerializedName

/**
 * The progress of a roadside assistance request, as the service reports it.
 */
enum class AllstateRequestStatus {
    @SerializedName("NEW_JOB")
    NEW_JOB,
    @SerializedName("BOOKED")
    BOOKED,
    @SerializedName("ENROUTE")
    ENROUTE,
    @SerializedName("APPROACHING")
    APPROACHING,
    @SerializedName("ONSITE")
    ONSITE,
    @SerializedName("LOADED")
    LOADED,
    @SerializedName("AT_DROP_OFF")
    AT_DROP_OFF,
    @SerializedName("COMPLETED")
    COMPLETED,
    @SerializedName("CANCELLED")
    CANCELLED,
    @SerializedName("UNKNOWN")
    UNKNOWN
}
