/*
 * Records debug entries for network traffic in a local log store, but only when a context is given
 * and the SHOW_DEBUG_INFO preference is on. Three saveToDb extensions cover an OkHttp response, a
 * throwable from a failed request, and a list of objects received outside a request. Each builds a
 * NetworkLog and hands it to a NetworkLogPersist taken from Koin inside a new IO coroutine, so the
 * caller never waits for the write. Response bodies are rendered by trying timeline, data-response
 * and plain JSON parses in turn, then falling back to trimmed raw text.
 */
package io.moj.motion.data.extension

import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonParser

import io.moj.java.sdk.model.MojioObject
import io.moj.java.sdk.model.response.DataResponse
import io.moj.motion.base.preferences.Preference
import io.moj.motion.data.R
import io.moj.motion.data.api.DebugInfo
import io.moj.motion.data.cache.logging.NetworkLog
import io.moj.motion.data.cache.logging.NetworkLogPersist
import io.moj.motion.data.cache.timeline.TimelineEntities

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.Request
import okhttp3.Response

import org.koin.core.context.KoinContextHandler

fun Response.saveToDb(context: Context?) {
    context?.let {
        if (Preference.SHOW_DEBUG_INFO.getBooleanValue(it, false)) {
            // Requests without a DebugInfo tag are skipped, so only tagged calls produce entries;
            // the tag supplies the screen and API names.
            request().tag(DebugInfo::class.java)?.let { encryptionData ->
                val timestamp = sentRequestAtMillis()
                val screenName = encryptionData.screen
                val callbackName = encryptionData.apiName
                val urlInfo = request().getDebugLogDetails()
                val headersInfo = request().headers().toString()
                val code = code()
                val contentInformation = getDebugLogDetails(context)
                // Round trip is the gap between OkHttp's sent and received stamps, e.g. sent at
                // 1000 and received at 1250 gives 250 ms.
                val networkTime = receivedResponseAtMillis() - sentRequestAtMillis()
                val itemsToDisplay = getFormattedBody()

                val networkLog = NetworkLog(
                    timestamp = timestamp,
                    screenName = screenName,
                    methodName = callbackName,
                    request = urlInfo,
                    requestHeaders = headersInfo,
                    code = code,
                    response = contentInformation,
                    roundTripTimeInMs = networkTime,
                    body = itemsToDisplay
                )
                // Only the save runs on IO, in a new scope not bound to any lifecycle; the log
                // itself, body parsing included, is built on the calling thread.
                CoroutineScope(Dispatchers.IO).launch {
                    KoinContextHandler.get().get<NetworkLogPersist>().save(networkLog)
                }
            }
        }
    }
}

fun Throwable.saveToDb(context: Context?, request: Request?) {
    context?.let {
        if (Preference.SHOW_DEBUG_INFO.getBooleanValue(it, false) && request != null) {
            request.tag(DebugInfo::class.java)?.let { encryptionData ->
                val timestamp = System.currentTimeMillis()
                val screenName = encryptionData.screen
                val callbackName = encryptionData.apiName
                val urlInfo = request.getDebugLogDetails()
                // 999 marks a thrown failure rather than an HTTP status, and since no response
                // came back the round trip is recorded as 0.
                val code = 999
                val contentInformation = Log.getStackTraceString(this)
                val itemsToDisplay = listOf<String>(localizedMessage)
                val networkTime = 0L

                val networkLog = NetworkLog(
                    timestamp = timestamp,
                    screenName = screenName,
                    methodName = callbackName,
                    request = urlInfo,
                    code = code,
                    response = contentInformation,
                    roundTripTimeInMs = networkTime,
                    body = itemsToDisplay
                )
                CoroutineScope(Dispatchers.IO).launch {
                    KoinContextHandler.get().get<NetworkLogPersist>().save(networkLog)
                }
            }
        }
    }
}

/**
 * The code defaults to 199 for items logged without a request.
 */
fun List<MojioObject>.saveToDb(
    context: Context?,
    screenName: String? = null,
    callbackName: String? = null,
    url: String? = null,
    code: Int = 199
) {
    context?.let {
        if (Preference.SHOW_DEBUG_INFO.getBooleanValue(it, false)) {
            val timestamp = System.currentTimeMillis()
            // A url of x gives "Received from x", and a null url gives just "Received".
            val urlInfo = "Received" + (url?.let { " from $url" } ?: "")
            val contentInformation = it.getString(R.string.debug_n_updates, size)
            val networkTime = 0L
            val itemsToDisplay = getFormattedJsonStrings()

            val networkLog = NetworkLog(
                timestamp = timestamp,
                screenName = screenName,
                methodName = callbackName,
                request = urlInfo,
                code = code,
                response = contentInformation,
                roundTripTimeInMs = networkTime,
                body = itemsToDisplay
            )
            CoroutineScope(Dispatchers.IO).launch {
                KoinContextHandler.get().get<NetworkLogPersist>().save(networkLog)
            }
        }
    }
}

private const val TRIM_LIMIT = 20_000

private fun Response.getFormattedBody(): List<String> {
    val jsonParser: JsonParser = KoinContextHandler.get().get()
    // peekBody copies the body without consuming it, so the caller can still read the response,
    // and Long.MAX_VALUE puts no cap on the copy.
    val maxBuffer = peekBody(Long.MAX_VALUE)
    val responseString: String = maxBuffer.string()
    val gson: Gson = KoinContextHandler.get().get()

    // [1] Try Timeline entities
    try {
        // Each attempt returns its first non-null list, and a parse error is swallowed so the next
        // format is tried. A body that maps to the wrong class yields null fields and also falls
        // through.
        gson.fromJson(responseString, TimelineEntities::class.java)?.entities?.data?.getFormattedJsonStrings()
            ?.let { return it }
    } catch (e: Exception) {
    }

    // [2] Try Data response
    try {
        gson.fromJson(responseString, DataResponse::class.java)?.data?.getFormattedJsonStrings()
            ?.let { return it }
    } catch (e: Exception) {
    }

    // [3] Try JSON format
    try {
        // JSON that is not an object, such as an array, throws on asJsonObject and falls through
        // to raw text.
        gson.toJson(jsonParser.parse(responseString).asJsonObject)?.let { return listOf(it) }
    } catch (e: Exception) {
    }

    // [4] Truncate long response
    return listOf(
        if (responseString.length < TRIM_LIMIT) {
            responseString
        } else {
            // A 25,000-character body keeps its first 20,000 characters plus a note giving the
            // peeked body's content length.
            val partialString = responseString.substring(0, TRIM_LIMIT)
            "$partialString\nTrimmed. Content size = ${maxBuffer.contentLength()}"
        }
    )
}

private fun List<*>.getFormattedJsonStrings(): List<String> {
    val gson: Gson = KoinContextHandler.get().get()
    // Each item gets a header, e.g. the second of three items is headed "--- 2/3 ---".
    return mapIndexed { index, mojioObject ->
        "--- ${index + 1}/$size ---\n" + gson.toJson(mojioObject)
    }
}

private fun Request.getDebugLogDetails() = "${method()} ${url()}"

/**
 * Returns null when the context is null.
 */
private fun Response.getDebugLogDetails(context: Context?) = context?.getString(
    R.string.debug_response,
    code().toString(),
    message()
)
