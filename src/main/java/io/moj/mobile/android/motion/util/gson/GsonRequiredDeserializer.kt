package io.moj.mobile.android.motion.util.gson

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.lang.reflect.Type

/**
 * Reads the [GsonRequired] models with [delegate], a Gson that does not hold this deserializer
 * (so reading does not come back here), and refuses a value that gives no object.
 */
class GsonRequiredDeserializer(private val delegate: Gson) : JsonDeserializer<GsonRequired> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): GsonRequired {
        return delegate.fromJson<GsonRequired>(json, typeOfT)
            ?: throw JsonParseException("No $typeOfT in $json")
    }
}
