package io.moj.mobile.module.utility.android.extension

import com.google.gson.Gson
import io.moj.mobile.module.utility.android.io.network.ErrorResponse
import io.moj.mobile.module.utility.android.io.network.NetworkException
import retrofit2.HttpException

/**
 * The exception a data source reports for a failed call: a non-2xx answer of a suspending
 * Retrofit call becomes a [NetworkException.HttpCallException] carrying the parsed error body;
 * anything else is reported as it is.
 */
fun Exception.mapNetworkError(): Exception = when (this) {
    is NetworkException -> this
    is HttpException -> NetworkException.HttpCallException(
        this,
        ErrorResponse.fromJson(Gson(), response()?.errorBody()?.charStream())
    )
    else -> this
}
