package io.moj.motion.base.util

import android.content.Context
import io.moj.java.sdk.Environment
import io.moj.java.sdk.MojioEnvironment
import io.moj.motion.base.environment.BrandedMojioEnvironment

/**
 * Converts between environments and the keys they are stored under (the environment preference
 * and the account's KEY_ENVIRONMENT). A key is the name of a [MojioEnvironment] constant, e.g.
 * "STAGING".
 */
object EnvironmentUtils {

    /**
     * The branded environment stored under [key], or null when the key is null or names no known
     * environment.
     */
    fun fromKey(context: Context, key: String?): BrandedMojioEnvironment? {
        return MojioEnvironment.values()
            .firstOrNull { it.name == key }
            ?.let { BrandedMojioEnvironment(context, it) }
    }

    /**
     * The environment to use: [environment] itself, or the default one (the first
     * [MojioEnvironment], production) when none has been chosen yet.
     */
    fun resolve(context: Context, environment: BrandedMojioEnvironment?): BrandedMojioEnvironment {
        return environment ?: BrandedMojioEnvironment(context, MojioEnvironment.values()[0])
    }

    /**
     * The key [environment] is stored under, or null when it is not a branded environment (only
     * those can be restored by [fromKey]).
     */
    fun getKey(environment: Environment?): String? {
        return (environment as? BrandedMojioEnvironment)?.mojioEnvironment?.name
    }

    /**
     * The host name prefix of [environment]: its prefix followed by a dash, e.g. "staging-", or
     * an empty string for an environment without a prefix (production).
     */
    fun buildUrlPrefix(environment: MojioEnvironment): String {
        val prefix = environment.prefix
        return if (prefix.isNullOrEmpty()) "" else "$prefix-"
    }
}
