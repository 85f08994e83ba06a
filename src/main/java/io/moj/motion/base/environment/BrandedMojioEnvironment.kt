/*
 * Supplies an SDK Environment whose URLs are built from the Android context through the imported
 * url helpers. Only getPrefix is taken from the wrapped MojioEnvironment. The versioned push and
 * websocket getters ignore their version argument. The companion's valueOf builds an instance from
 * a MojioEnvironment key.
 */
package io.moj.motion.base.environment

import android.content.Context
import io.moj.java.sdk.Environment
import io.moj.java.sdk.MojioEnvironment
import io.moj.motion.base.R
import io.moj.motion.base.util.identityUrl
import io.moj.motion.base.util.pushUrl
import io.moj.motion.base.util.v1ApiUrl
import io.moj.motion.base.util.v2ApiUrl
import io.moj.motion.base.util.websocketUrl

open class BrandedMojioEnvironment(
        val context: Context,
        val mojioEnvironment: MojioEnvironment
): Environment {
    /**
     * Read from resources once, when the object is constructed.
     */
    val brandApiPrefix: String = context.getString(R.string.app_environment_mojio_api_prefix)
    override fun getAccountsUrl(): String = identityUrl(context)

    /**
     * Appends the fixed path to the identity URL. A value X becomes X/account/forgot-password.
     */
    override fun getPasswordRecoveryUrl(): String = accountsUrl + PATH_FORGOT_PASSWORD

    override fun getApiUrl(): String = v2ApiUrl(context)

    /**
     * Only version 1 maps to the v1 URL. Any other value, such as 0 or 3, gets the v2 URL.
     */
    override fun getApiUrl(version: Int): String = when (version) {
        1 -> v1ApiUrl(context)
        else -> v2ApiUrl(context)
    }

    override fun getPushUrl(): String = pushUrl(context)

    override fun getPushUrl(version: Int): String = pushUrl(context)

    /**
     * Comes from the SDK environment, not from brandApiPrefix.
     */
    override fun getPrefix(): String = mojioEnvironment.prefix

    override fun getWsUrl(): String = websocketUrl(context)

    override fun getWsUrl(version: Int): String = websocketUrl(context)

    companion object {
        private const val PATH_FORGOT_PASSWORD = "/account/forgot-password"

        fun valueOf(context: Context, key: String): BrandedMojioEnvironment {
            return BrandedMojioEnvironment(context, MojioEnvironment.valueOf(key))
        }
    }
}
