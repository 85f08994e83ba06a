package io.moj.motion.base.util

/**
 * Outcome of a request that a screen reports once (e.g. exporting trips): a plain success or error,
 * or one carrying the response's data or the error's message.
 */
abstract class ResponseType {
    object EXPORT_SUCCESS : ResponseType()
    object EXPORT_ERROR : ResponseType()
    data class SUCCESS_RESPONSE(val data: Any?) : ResponseType()
    data class ERROR_RESPONSE(val message: String?) : ResponseType()
}
