/*
 * Turns Retrofit Calls into suspending calls. Each function enqueues the call, suspends in a
 * cancellable coroutine, and resumes it from the Retrofit callback with the body, with Unit, or
 * with an exception. An optional Callback sees every response or failure before the coroutine
 * resumes. Cancelling the coroutine cancels the underlying Call. When no Gson is passed, error
 * bodies are parsed with one taken from the global Koin context at each call.
 */
package io.moj.mobile.android.motion.util.extension

import com.google.gson.Gson
import io.moj.mobile.module.utility.android.io.network.ErrorResponse
import io.moj.mobile.module.utility.android.io.network.NetworkException
import kotlinx.coroutines.suspendCancellableCoroutine
import org.koin.core.context.KoinContextHandler
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Suspends until the call finishes and returns its non-null body. A non-2xx response throws
 * HttpCallException holding the parsed error body, and a transport failure throws the Retrofit
 * Throwable.
 */
suspend inline fun <T> Call<T>.await(
    gson: Gson = KoinContextHandler.get().get(),
    callback: Callback<T>? = null
): T {
    return suspendCancellableCoroutine {
        // Without this, cancelling the waiting coroutine would leave the HTTP request running in
        // the background.
        it.invokeOnCancellation { cancel() }
        enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                // The extra callback runs first, so it sees the raw response even when the
                // coroutine then resumes with an exception.
                callback?.onResponse(call, response)

                if (response.isSuccessful) {
                    // A successful response with a null body, such as a 204, does not resume with
                    // null; it fails with NoContentNetworkException instead.
                    response.body()?.let { body -> it.resume(body) }
                        ?: it.resumeWithException(NoContentNetworkException())
                } else {
                    it.resumeWithException(
                        NetworkException.HttpCallException(
                            HttpException(response),
                            ErrorResponse.fromJson(gson, response.errorBody()?.charStream())
                        )
                    )
                }
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                callback?.onFailure(call, t)
                it.resumeWithException(t)
            }
        })
    }
}

/**
 * Follows the same flow as the first await. When errorDescriptionClass is given, the error is
 * parsed against that class from the whole Response; otherwise it falls back to the raw error
 * stream.
 */
suspend fun <T, E> Call<T>.await(
    gson: Gson = KoinContextHandler.get().get(),
    callback: Callback<T>? = null,
    errorDescriptionClass: Class<E>? = null
): T {
    return suspendCancellableCoroutine {
        it.invokeOnCancellation { cancel() }
        enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                callback?.onResponse(call, response)

                if (response.isSuccessful) {
                    response.body()?.let { body -> it.resume(body) }
                        ?: it.resumeWithException(NoContentNetworkException())
                } else {
                    it.resumeWithException(
                        NetworkException.HttpCallException(
                            HttpException(response),
                            if (errorDescriptionClass != null) {
                                ErrorResponse.fromJson(gson, response, errorDescriptionClass)
                            } else {
                                ErrorResponse.fromJson(gson, response.errorBody()?.charStream())
                            }
                        )
                    )
                }
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                callback?.onFailure(call, t)
                it.resumeWithException(t)
            }
        })
    }
}

/**
 * For calls whose body is not needed. Any 2xx response resumes with Unit, even with no body, so no
 * NoContentNetworkException is raised here.
 */
suspend inline fun <T, E> Call<T>.awaitEmpty(
    gson: Gson = KoinContextHandler.get().get(),
    callback: Callback<T>? = null,
    errorDescriptionClass: Class<E>? = null
) {
    return suspendCancellableCoroutine {
        it.invokeOnCancellation { cancel() }
        enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                callback?.onResponse(call, response)

                if (response.isSuccessful) {
                    it.resume(Unit)
                } else {
                    it.resumeWithException(
                        NetworkException.HttpCallException(
                            HttpException(response),
                            if (errorDescriptionClass != null) {
                                ErrorResponse.fromJson(gson, response, errorDescriptionClass)
                            } else {
                                ErrorResponse.fromJson(gson, response.errorBody()?.charStream())
                            }
                        )
                    )
                }
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                callback?.onFailure(call, t)
                // Network and conversion failures come out as the original Throwable, not wrapped
                // in NetworkException.
                it.resumeWithException(t)
            }
        })
    }
}
