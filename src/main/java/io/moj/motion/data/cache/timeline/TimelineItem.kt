/*
 * Describes one timeline entry as Gson reads and writes it: each annotated property maps to a
 * camelCase JSON key and also accepts a capitalized alternate key when parsing. Entries can nest
 * through embeddedItems, so a parsed item may hold a tree of further items.
 */
package io.moj.motion.data.cache.timeline

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

/**
 * Every property is a var, so parsed entries can be changed in place; the generated equals and
 * hashCode cover every constructor property, embeddedItems included, so comparing two items also
 * compares their nested lists.
 */
data class TimelineItem(
        @SerializedName(
                value = "id",
                alternate = ["Id"],
        )
        var id: String,

        @SerializedName(
                value = "timelineType",
                alternate = ["TimelineType"],
        )
        var type: TimelineType?,

        @SerializedName(
                value = "name",
                alternate = ["Name"],
        )
        var name: String?,

        @SerializedName(
                value = "summary",
                alternate = ["Summary"],
        )
        var summary: String?,

        @SerializedName(
                value = "actor",
                alternate = ["Actor"],
        )
        var actor: TimelineElement?,

        @SerializedName(
                value = "origin",
                alternate = ["Origin"],
        )
        var origin: TimelineElement?,

        @SerializedName(
                value = "target",
                alternate = ["Target"],
        )
        var target: TimelineElement?,

        @SerializedName(
                value = "result",
                alternate = ["Result"],
        )
        var result: TimelineElement?,

        @SerializedName(
                value = "location",
                alternate = ["Location"],
        )
        var location: TimelineElement?,

        @SerializedName(
                value = "object",
                alternate = ["Object"],
        )
        var obj: TimelineElement?,

        @SerializedName(
                value = "published",
                alternate = ["Published"],
        )
        var published: String?,

        @SerializedName(
                value = "startTime",
                alternate = ["StartTime"],
        )
        var startTime: String?,

        @SerializedName(
                value = VEHICLE_ID,
                alternate = ["VehicleId"],
        )
        var vehicleId: String?,

        @SerializedName(
                value = "startTimeAsLong",
                alternate = ["StartTimeAsLong"],
        )
        var startTimeAsLong: Long,

        @SerializedName(
                value = "icon",
                alternate = ["Icon"],
        )
        var icon: TimelineElement?,

        var embeddedItems: ArrayList<TimelineItem>?,

        var refId: String?
) {
        // This is a const val because annotation arguments must be compile-time constants.
        companion object {
                /**
                 * This is the serialized name of vehicleId, so changing it renames the JSON key
                 * written and read for that field.
                 */
                const val VEHICLE_ID = "vehicleId"
        }
}
