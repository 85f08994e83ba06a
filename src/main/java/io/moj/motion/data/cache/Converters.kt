/*
 * Room type converters store enums by constant name, string lists as comma-joined text and
 * timeline item lists as Gson JSON, in matching read and write pairs.
 */
package io.moj.motion.data.cache

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.moj.java.sdk.model.enums.ScoreErrorReason
import io.moj.motion.data.cache.timeline.TimelineItem
import io.moj.motion.data.cache.timeline.TimelineType

class Converters {

    /**
     * A stored name that matches no TimelineType constant throws on read, so renaming a constant
     * breaks rows already saved.
     */
    @TypeConverter
    fun toTimelineType(value: String) = enumValueOf<TimelineType>(value)

    @TypeConverter
    fun fromTimelineType(value: TimelineType) = value.name

    /**
     * The text is split at every comma, so a list holding the single element "a,b" is written as
     * "a,b" and read back as the two elements "a" and "b".
     */
    @TypeConverter
    fun fromString(stringListString: String?): List<String>? {
        stringListString?.let {
            return it.split(",").map {
                it
            }
        }
        return null
    }

    @TypeConverter
    fun toString(stringList: List<String>?) = stringList?.joinToString(",")

    /**
     * Null is stored as an empty string, which toTripActivities reads back as null.
     */
    @TypeConverter
    fun fromTripActivities(value: ArrayList<TimelineItem>?): String {
        if (value == null) {
            return ""
        }

        val gson = Gson()
        val type = object : TypeToken<ArrayList<TimelineItem?>?>() {}.type
        return gson.toJson(value, type)
    }

    @TypeConverter
    fun toTripActivities(value: String): ArrayList<TimelineItem>? {
        if (value.isEmpty()) {
            return null
        }
        val gson = Gson()
        val type = object : TypeToken<ArrayList<TimelineItem?>?>() {}.type
        return gson.fromJson<ArrayList<TimelineItem>>(value, type)
    }

    /**
     * A null column reads as NONE, and fromScoreErrorReason also writes null as NONE, so null and
     * NONE cannot be told apart once stored.
     */
    @TypeConverter
    fun toScoreErrorReason(value: String?) = if (value != null) {
        enumValueOf<ScoreErrorReason>(value)
    } else {
        ScoreErrorReason.NONE
    }

    @TypeConverter
    fun fromScoreErrorReason(value: ScoreErrorReason?) = if (value != null) {
        value.name
    } else {
        ScoreErrorReason.NONE.name
    }
}
