package io.moj.mobile.android.motion.data.gson

import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import io.moj.motion.data.model.sos.SosContact
import java.lang.reflect.Type

/**
 * Reads the SOS contacts answer, which comes either as a JSON array of contacts or as an object
 * holding that array (the first array member of the object). Anything else gives no contacts.
 */
class SosContactArrayJsonDeserializer : JsonDeserializer<Array<SosContact>> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Array<SosContact> {
        val array: JsonArray? = when {
            json.isJsonArray -> json.asJsonArray
            json.isJsonObject -> json.asJsonObject.entrySet()
                .firstOrNull { it.value.isJsonArray }
                ?.value?.asJsonArray
            else -> null
        }
        return array
            ?.mapNotNull { context.deserialize<SosContact>(it, SosContact::class.java) }
            ?.toTypedArray()
            ?: emptyArray()
    }
}
