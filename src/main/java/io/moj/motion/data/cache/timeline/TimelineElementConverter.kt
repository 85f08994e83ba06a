package io.moj.motion.data.cache.timeline

import androidx.room.TypeConverter
import com.google.gson.Gson

/**
 * Stores a timeline element (actor, origin, target, result, location, object, icon) as one JSON
 * column, the same way Converters stores trip activities. Gson writes the serialized names, so an
 * element reads back as it was parsed from the API, including trip details and the tire pressure
 * object. A null element is a NULL column.
 */
class TimelineElementConverter {

    private val gson = Gson()

    @TypeConverter
    fun fromTimelineElement(value: TimelineElement?): String? = value?.let { gson.toJson(it) }

    @TypeConverter
    fun toTimelineElement(value: String?): TimelineElement? =
        value?.let { gson.fromJson(it, TimelineElement::class.java) }
}
