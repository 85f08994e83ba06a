package io.moj.motion.data.model.sos

import com.google.gson.annotations.SerializedName

/**
 * A person the user has named to receive the emergency (SOS) message about a vehicle. Stored
 * locally under its [id].
 */
data class SosContact(
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("phoneNumber")
    val phoneNumber: String? = null
)
