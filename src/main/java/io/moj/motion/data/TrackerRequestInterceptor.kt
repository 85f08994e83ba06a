/*
 * OkHttp interceptor that rebuilds each request with a language header and a fresh request-id
 * header. For token requests and URLs containing the checked substring, it sets connect, read and
 * write timeouts to the integer resource, in milliseconds. Other requests go through with the
 * chain's existing timeouts. Every response, and every IOException, is saved through saveToDb
 * before it is returned or rethrown, so each call leaves a record.
 */
package io.moj.motion.data

import android.content.Context
import android.text.TextUtils
import io.moj.mobile.module.utility.android.os.DeviceUtils
import io.moj.mobile.module.utility.android.os.ResourceUtils
import io.moj.motion.base.preferences.Preference
import io.moj.motion.data.extension.saveToDb
import java.io.IOException
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.Response

class TrackerRequestInterceptor(
    private val context: Context,
) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        // Request customization: add request headers
        val requestBuilder = original.newBuilder()
            .header("Accept-Language", getLocaleString(context))
            .header("request-id", getUniqueRequestId(context))
            .method(
                original.method(),
                original.body(),
            )
        val request = requestBuilder.build()
        var proceed: Response? = null
        try {
            val requestUrl = request.url().toString()

            // Token endpoint requests fall to the else branch, so they always get the longer
            // timeouts.
            when (!requestUrl.endsWith("oauth2/token")) {
                true -> {
                    proceed = when (!requestUrl.contains("allstate")) {
                        true -> chain.proceed(request)
                        else -> {
                            val connectionTimeout = context.resources.getInteger(
                                R.integer.network_connection_timeout_60s
                            )
                            chain.withConnectTimeout(
                                connectionTimeout,
                                TimeUnit.MILLISECONDS
                            ).withReadTimeout(
                                connectionTimeout,
                                TimeUnit.MILLISECONDS
                            ).withWriteTimeout(
                                connectionTimeout,
                                TimeUnit.MILLISECONDS
                            ).proceed(request)
                        }
                    }
                }
                else -> {
                    val connectionTimeout = context.resources.getInteger(
                        R.integer.network_connection_timeout_60s
                    )
                    proceed = chain.withConnectTimeout(
                        connectionTimeout,
                        TimeUnit.MILLISECONDS
                    ).withReadTimeout(
                        connectionTimeout,
                        TimeUnit.MILLISECONDS
                    ).withWriteTimeout(
                        connectionTimeout,
                        TimeUnit.MILLISECONDS
                    ).proceed(request)
                }
            }

            // Each branch above assigns proceed, so the assertion holds. The response is recorded
            // before it is returned to the caller.
            proceed!!.saveToDb(context)
            return proceed
        } catch (exception: IOException) {
            exception.saveToDb(context, request)
            // Rethrown after recording, so callers still see the failure.
            throw exception
        }
    }

    private fun getLocaleString(context: Context): String {
        val currentLocale: Locale = ResourceUtils.getLocale(context)
        val language: String = currentLocale.language
        val country: String = currentLocale.country
        // For example, language "en" and country "CA" give "en-CA", and an empty country gives
        // "en". Locale.US keeps the formatting independent of the device's default locale.
        return if (!TextUtils.isEmpty(country)) {
            String.format(Locale.US, "%s-%s", language, country)
        } else {
            language
        }
    }

    private fun getUniqueRequestId(context: Context): String {
        // Dots are removed from the version, so "3.2.1" becomes "321".
        val appVersion = DeviceUtils.getAppVersion(context).replace(".", "")
        val userId: String = Preference.PRIMARY_USER.getValue(context)
            ?: context.getString(
                R.string.network_request_id_header_no_user_id
            )
        // A random UUID without hyphens gives 32 hex characters, so every request, including a
        // retry through this interceptor, gets a new id, such as "generic-321-[user]-<32 hex>".
        val uniqueId = UUID.randomUUID().toString().replace("-", "")
        return "generic-$appVersion-[$userId]-$uniqueId"
    }
}
