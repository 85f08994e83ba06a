package io.moj.mobile.module.utility.android.io.network

import com.google.gson.Gson
import com.google.gson.JsonParseException
import io.moj.java.sdk.model.response.RegistrationResponse
import retrofit2.Response
import java.io.IOException

object RegistrationUtils {

    /**
     * The errors of a failed register, forgot-password or reset-password call, read from the
     * error body (or the body, when the call succeeded with errors). Null when there is no
     * readable answer. The error body is consumed.
     */
    fun buildResponse(response: Response<*>?): RegistrationResponse? {
        response ?: return null
        (response.body() as? RegistrationResponse)?.let { return it }
        return try {
            val body = response.errorBody()?.string() ?: return null
            Gson().fromJson(body, RegistrationResponse::class.java)
        } catch (e: IOException) {
            null
        } catch (e: JsonParseException) {
            null
        }
    }
}
