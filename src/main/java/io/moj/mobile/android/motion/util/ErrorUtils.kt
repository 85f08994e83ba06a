package io.moj.mobile.android.motion.util

import android.content.Context
import androidx.annotation.StringRes
import com.google.gson.Gson
import com.google.gson.JsonParseException
import io.moj.java.sdk.model.response.MessageResponse
import io.moj.motion.base.core.model.ModelStateError
import retrofit2.Response
import java.io.IOException
import java.util.regex.Pattern

/**
 * Turns the error body of a failed API call into the message shown to the user.
 */
object ErrorUtils {

    /**
     * The known error of the response's error body (its model state first, then its message), or
     * null when the body is missing, unreadable or names no known error. The body is read here,
     * so it cannot be read again.
     */
    fun getModelStateError(gson: Gson?, response: Response<*>): ModelStateError? {
        val messageResponse = readMessageResponse(gson, response) ?: return null
        return messageResponse.modelState?.let { ModelStateError.fromModelState(it) }
            ?: ModelStateError.fromError(messageResponse.message)
    }

    /** The message of the known error of the response, else [defaultResId]. */
    @StringRes
    fun getErrorResId(gson: Gson?, response: Response<*>, @StringRes defaultResId: Int): Int {
        return getModelStateError(gson, response)?.resId ?: defaultResId
    }

    /**
     * The message of the known error of the response with its values filled in: the field
     * named in the model state (without its "request." prefix) and the last number of the
     * server's message (e.g. a length limit). Else the [defaultResId] message.
     */
    fun getParameterizedErrorMessage(gson: Gson?, response: Response<*>, @StringRes defaultResId: Int, context: Context): String {
        val messageResponse = readMessageResponse(gson, response)
            ?: return context.getString(defaultResId)

        val modelState = messageResponse.modelState
        val error = modelState?.let { ModelStateError.fromModelState(it) }
            ?: ModelStateError.fromError(messageResponse.message)
            ?: return context.getString(defaultResId)

        val entry = modelState?.entries?.firstOrNull { it.value.isNotEmpty() }
        val field = entry?.key?.removePrefix("request.") ?: ""
        val serverMessage = entry?.value?.firstOrNull() ?: messageResponse.message ?: ""
        return context.getString(error.resId, field, lastNumberOf(serverMessage) ?: "")
    }

    private fun readMessageResponse(gson: Gson?, response: Response<*>): MessageResponse? {
        return try {
            val body = response.errorBody()?.string() ?: return null
            (gson ?: Gson()).fromJson(body, MessageResponse::class.java)
        } catch (e: IOException) {
            null
        } catch (e: JsonParseException) {
            null
        }
    }

    private fun lastNumberOf(text: String): String? {
        val matcher = Pattern.compile("\\d+").matcher(text)
        var last: String? = null
        while (matcher.find()) {
            last = matcher.group()
        }
        return last
    }
}
