package io.moj.mobile.android.motion.data.model

import com.google.gson.annotations.SerializedName

/**
 * The error body the identity (accounts) server returns for a refused request.
 */
class IdentityError {

    @SerializedName("error")
    var error: String? = null

    @SerializedName("error_description")
    var errorDescription: String? = null
}
