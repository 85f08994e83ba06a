package io.moj.motion.base.core.model

import com.google.gson.annotations.SerializedName

/**
 * A roadside assistance request of the user that is still open.
 */
data class AllstateActiveRequestResponse(
    @SerializedName("id")
    val id: String? = null
)
