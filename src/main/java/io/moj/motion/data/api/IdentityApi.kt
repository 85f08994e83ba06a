package io.moj.motion.data.api

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Both calls return the raw ResponseBody, so callers parse or discard the reply themselves.
 */
interface IdentityApi {

    /**
     * Sent whole as the request body of verifyPin.
     */
    data class VerifyPinBody(
        val pin: String,
        val phoneNumber: String,
        val deviceToken: String
    )

    // requests a PIN for the given phone number
    @POST("devices")
    fun requestPin(
        @Query("phone") phoneNumber: String
    ): Call<ResponseBody>

    // verifies the PIN for the phone number and device token
    @POST("devices/verify")
    fun verifyPin(
        @Body body: IdentityApi.VerifyPinBody
    ): Call<ResponseBody>
}
