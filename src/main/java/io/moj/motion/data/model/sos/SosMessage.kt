package io.moj.motion.data.model.sos

import com.google.gson.annotations.SerializedName

/**
 * The emergency (SOS) message of the user. There is only one, stored under the fixed id
 * [SINGLETON_ID].
 */
class SosMessage(
    @SerializedName("Id")
    var id: String? = SINGLETON_ID,
    @SerializedName("Message")
    var message: String? = null
) {
    companion object {
        const val SINGLETON_ID = "SINGLETON_ID"
    }
}
