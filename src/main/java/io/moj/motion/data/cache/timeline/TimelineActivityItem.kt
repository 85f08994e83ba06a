/*
 * Models one timeline activity read by Gson, which takes each key in camelCase or with a leading
 * capital letter, so both spellings fill the same field. Besides its id, type, texts, vehicle and
 * times, the item holds six TimelineElement parts: actor, origin, target, location, object and
 * icon.
 */
package io.moj.motion.data.cache.timeline

import com.google.gson.annotations.SerializedName

/**
 * Being a data class, equality and hashCode compare every field, including the nested elements;
 * the "object" key maps to obj because object is a Kotlin keyword.
 */
data class TimelineActivityItem(
    @SerializedName(value = "id", alternate = ["Id"])
    var id: String,
    @SerializedName(value = "timelineType", alternate = ["TimelineType"])
    var type: TimelineType?,
    @SerializedName(value = "name", alternate = ["Name"])
    var name: String?,
    @SerializedName(value = "summary", alternate = ["Summary"])
    var summary: String?,
    @SerializedName(value = "actor", alternate = ["Actor"])
    var actor: TimelineElement?,
    @SerializedName(value = "origin", alternate = ["Origin"])
    var origin: TimelineElement?,
    @SerializedName(value = "target", alternate = ["Target"])
    var target: TimelineElement?,
    @SerializedName(value = "location", alternate = ["Location"])
    var location: TimelineElement?,
    @SerializedName(value = "object", alternate = ["Object"])
    var obj: TimelineElement?,
    @SerializedName(value = "published", alternate = ["Published"])
    var published: String?,
    @SerializedName(value = "startTime", alternate = ["StartTime"])
    var startTime: String?,
    @SerializedName(value = "vehicleId", alternate = ["VehicleId"])
    var vehicleId: String?,
    @SerializedName(value = "startTimeAsLong", alternate = ["StartTimeAsLong"])
    var startTimeAsLong: Long,
    @SerializedName(value = "icon", alternate = ["Icon"])
    var icon: TimelineElement?

)
