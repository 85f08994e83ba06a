package io.moj.motion.data.cache.timeline

import com.google.gson.annotations.SerializedName

/**
 * The business-expensing details of a trip: the vehicle it was driven with, its purpose and the
 * driver's notes. Sent as the body of the trip details patch and read from timeline elements;
 * Gson reads each key in camelCase or PascalCase, and absent keys stay null.
 */
data class TripDetails(
    @SerializedName(value = "vehicleId", alternate = ["VehicleId"])
    var vehicleId: String?,
    @SerializedName(value = "purpose", alternate = ["Purpose"])
    var purpose: String?,
    @SerializedName(value = "notes", alternate = ["Notes"])
    var notes: String?
)
