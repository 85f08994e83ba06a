package io.moj.mobile.module.utility.android.encoding

import android.util.Base64

/**
 * Builds the credentials the accounts server takes in the Authorization header.
 */
object AuthUtils {

    private const val BASIC_PREFIX = "Basic "

    /**
     * The whole Basic authentication header value for [user] and [password]: "Basic " followed by
     * the Base64 of "user:password" (UTF-8, on one line). Example: "id" and "secret" give
     * "Basic aWQ6c2VjcmV0".
     */
    fun encodeForBasicAuthentication(user: String, password: String): String {
        val credentials = "$user:$password".toByteArray(Charsets.UTF_8)
        return BASIC_PREFIX + Base64.encodeToString(credentials, Base64.NO_WRAP)
    }
}
