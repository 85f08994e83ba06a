package io.moj.motion.data.cache.logging

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Stores the logged body parts as one JSON array. The parts are JSON documents themselves, so a
 * plain comma join would not split them back apart.
 */
class NetworkLogConverter {

    private val gson = Gson()

    private val type = object : TypeToken<List<String>>() {}.type

    /**
     * A NULL column gives null. Text that is not a JSON array (for example a value written by
     * another version) comes back as a single part instead of failing the whole read.
     */
    @TypeConverter
    fun fromString(value: String?): List<String>? {
        if (value == null) {
            return null
        }
        return try {
            gson.fromJson<List<String>>(value, type)
        } catch (e: Exception) {
            listOf(value)
        }
    }

    @TypeConverter
    fun toString(list: List<String>?): String? = list?.let { gson.toJson(it, type) }
}
