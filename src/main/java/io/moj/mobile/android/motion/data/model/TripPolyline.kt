package io.moj.mobile.android.motion.data.model

import com.google.gson.annotations.SerializedName
import io.moj.java.sdk.model.values.Polyline

/**
 * The route of a trip, stored under the trip's id so it can be loaded by trip id.
 */
class TripPolyline(
    @SerializedName("Id")
    val tripId: String?,
    @SerializedName("Polyline")
    val polyline: Polyline?
)
