package io.moj.motion.base.core.model

import com.google.gson.annotations.SerializedName

/**
 * The answer to a new roadside assistance request: the [id] the request was given.
 */
data class AllstateRequestResponse(
    @SerializedName("id")
    val id: String? = null
)
