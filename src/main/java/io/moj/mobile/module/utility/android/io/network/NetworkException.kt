package io.moj.mobile.module.utility.android.io.network

import retrofit2.HttpException

/**
 * A failed network call that reached the server: the response was not what the caller needs.
 */
open class NetworkException(message: String? = null, cause: Throwable? = null) : Exception(message, cause) {

    /**
     * The server answered with a non-2xx status. [errorResponse] is the parsed error body, or null
     * when the body was empty or not readable.
     */
    class HttpCallException(
        val httpException: HttpException,
        val errorResponse: ErrorResponse?
    ) : NetworkException(httpException.message(), httpException) {

        val code: Int
            get() = httpException.code()
    }
}
