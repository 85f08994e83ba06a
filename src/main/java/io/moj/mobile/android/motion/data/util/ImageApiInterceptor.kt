package io.moj.mobile.android.motion.data.util

import android.content.Context
import io.moj.java.sdk.auth.Authenticator
import io.moj.motion.base.preferences.Preference
import io.moj.motion.base.util.EnvironmentUtils
import io.moj.motion.base.util.imagesApiUrl
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * Signs the calls of the image API, whose OkHttp client has no SDK authentication: each call to
 * the image server of the current environment gets "Authorization: Bearer <token>" with the
 * signed-in user's token. Calls elsewhere (e.g. to a storage URL handed out by the server), calls
 * that already carry an Authorization header and calls made while nobody is signed in go out
 * unchanged.
 */
class ImageApiInterceptor(
    private val context: Context,
    private val authenticator: Authenticator
) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // The environment is read on every call, so a switch of environment is followed at once.
        val environment = EnvironmentUtils.resolve(
            context,
            EnvironmentUtils.fromKey(context, Preference.ENVIRONMENT.getValue(context))
        )
        return chain.proceed(
            request.signedFor(environment.imagesApiUrl(context), authenticator)
        )
    }
}

/**
 * This request with the access token of [authenticator] added, when it goes to the server of
 * [serverUrl] (same scheme, host and port), has no Authorization header yet and a token exists;
 * otherwise the request itself.
 */
internal fun Request.signedFor(serverUrl: String, authenticator: Authenticator): Request {
    val server = HttpUrl.parse(serverUrl) ?: return this
    val target = url()
    val sameServer = target.scheme() == server.scheme() &&
        target.host().equals(server.host(), ignoreCase = true) &&
        target.port() == server.port()
    if (!sameServer || header(HEADER_AUTHORIZATION) != null) {
        return this
    }
    val token = authenticator.accessToken?.accessToken
    if (token.isNullOrEmpty()) {
        return this
    }
    return newBuilder().header(HEADER_AUTHORIZATION, "Bearer $token").build()
}

private const val HEADER_AUTHORIZATION = "Authorization"
