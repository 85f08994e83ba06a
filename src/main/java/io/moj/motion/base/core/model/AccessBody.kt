package io.moj.motion.base.core.model

import com.google.gson.annotations.SerializedName

/**
 * A CCPA privacy request of the user. Access and delete requests go to the same call; only the
 * [requestType] tells them apart.
 */
data class AccessBody(
    @SerializedName("RequestType")
    val requestType: String
)
