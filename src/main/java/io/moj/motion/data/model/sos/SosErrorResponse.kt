package io.moj.motion.data.model.sos

import com.google.gson.annotations.SerializedName

/**
 * The error body of a refused SOS request when it is not a MessageResponse: the [error] text
 * names the reason (e.g. a ModelStateError key).
 */
data class SosErrorResponse(
    @SerializedName("error")
    val error: String? = null
)
