package io.moj.mobile.module.utility.android.io.network

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.annotations.SerializedName
import retrofit2.Response
import java.io.IOException
import java.io.Reader

/**
 * The error body of a failed API call. The servers answer either with a "Message" (and model
 * state) or with an "error" code and its "error_description". When the caller names its own error
 * class, the parsed body is kept in [details].
 */
class ErrorResponse(
    @SerializedName("Message")
    val message: String? = null,
    @SerializedName("error")
    val error: String? = null,
    @SerializedName("error_description")
    val errorDescription: String? = null,
    @Transient
    val details: Any? = null
) {

    companion object {

        /** Null when there is no body or it is not JSON. */
        fun fromJson(gson: Gson, reader: Reader?): ErrorResponse? {
            reader ?: return null
            return try {
                gson.fromJson(reader, ErrorResponse::class.java)
            } catch (e: JsonParseException) {
                null
            }
        }

        /**
         * Reads the response's error body once, as [errorDescriptionClass] (kept in [details]) and
         * as the common fields. Null when there is no body or it is not JSON.
         */
        fun <T, E> fromJson(gson: Gson, response: Response<T>, errorDescriptionClass: Class<E>): ErrorResponse? {
            val body = try {
                response.errorBody()?.string()
            } catch (e: IOException) {
                null
            } ?: return null

            return try {
                val common = gson.fromJson(body, ErrorResponse::class.java)
                ErrorResponse(
                    message = common?.message,
                    error = common?.error,
                    errorDescription = common?.errorDescription,
                    details = gson.fromJson(body, errorDescriptionClass)
                )
            } catch (e: JsonParseException) {
                null
            }
        }
    }
}
