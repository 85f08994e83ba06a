/*
 * Holds one timeline entry as Gson-mapped fields, each nullable and mutable, with nested
 * TripDetails, a list of TimelineItem activities and a TirePressureObject. Each SerializedName
 * accepts both the lowercase and the capitalized key when reading, but writing uses the value
 * name, so DriverScore and AverageDriverScore come out capitalized while every other key comes out
 * lowercase.
 */
package io.moj.motion.data.cache.timeline

import com.google.gson.annotations.SerializedName
import io.moj.java.sdk.model.TirePressureObject
import io.moj.java.sdk.model.enums.ScoreErrorReason

/**
 * When built from Kotlin without a tripActivities argument, that list starts empty rather than
 * null; every other constructor parameter has no default and must be passed, with null allowed.
 */
data class TimelineElement(

    @SerializedName(value = "id", alternate = ["Id"])
    var id: String?,
    @SerializedName(value = "name", alternate = ["Name"])
    var name: String?,
    @SerializedName(value = "summary", alternate = ["Summary"])
    var summary: String?,
    @SerializedName(value = "latitude", alternate = ["Latitude"])
    var latitude: Double?,
    @SerializedName(value = "longitude", alternate = ["Longitude"])
    var longitude: Double?,
    @SerializedName(value = "duration", alternate = ["Duration"])
    var duration: String?,
    @SerializedName(value = "polyline", alternate = ["Polyline"])
    var polyline: String?,
    @SerializedName(value = "radius", alternate = ["Radius"])
    var radius: Double?,
    @SerializedName(value = "tags", alternate = ["Tags"])
    var tags: MutableList<String>?,
    @SerializedName(value = "tripDetails", alternate = ["TripDetails"])
    var tripDetails: TripDetails?,
    @SerializedName(value = "tripActivities", alternate = ["TripActivities"])
    var tripActivities: ArrayList<TimelineItem>? = ArrayList(),
    @SerializedName(value = "tirePressureObject", alternate = ["TirePressureObject"])
    var tirePressureObject: TirePressureObject?,
    @SerializedName(value = "notes", alternate = ["Notes"])
    var notes: String?,
    @SerializedName(value = "purpose", alternate = ["Purpose"])
    var purpose: String?,
    @SerializedName(value = "scoreErrorReason", alternate = ["ScoreErrorReason"])
    var scoreErrorReason: ScoreErrorReason?,
    @SerializedName(value = "DriverScore", alternate = ["driverScore"])
    var driverScore: Float?,
    @SerializedName(value = "AverageDriverScore", alternate = ["averageDriverScore"])
    var averageDriverScore: Float?
) {
    // Declared in the body, so it is left out of equals, hashCode, toString, copy and componentN,
    // and it starts at 0.
    var timelineElementId: Int = 0
}
