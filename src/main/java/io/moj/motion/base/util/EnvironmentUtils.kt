package io.moj.motion.base.util

import android.content.Context

import io.moj.java.sdk.Environment
import io.moj.java.sdk.MojioEnvironment
import io.moj.motion.base.environment.BrandedMojioEnvironment
import io.moj.motion.base.environment.MojioUrlDomain
import io.moj.motion.base.preferences.Preference

/**
 * Extensions to get the MojIO URLs for various API services from the [Environment]
 */

fun Environment.identityUrl(context: Context): String {
    return getMojioUrl(context, MojioUrlDomain.IDENTITY, Preference.ENVIRONMENT_URL_IDENTITY)
}

fun Environment.v1ApiUrl(context: Context): String {
    return getMojioUrl(context, MojioUrlDomain.V1API, Preference.ENVIRONMENT_URL_V1_API)
}

fun Environment.v2ApiUrl(context: Context): String {
    // The V2 domain is overridden by the legacy API preference.
    return getMojioUrl(context, MojioUrlDomain.V2API, Preference.ENVIRONMENT_URL_LEGACY_API)
}

fun Environment.xMojioApiUrl(context: Context): String {
    return getMojioUrl(context, MojioUrlDomain.SF_API, Preference.ENVIRONMENT_URL_SF_API)
}

fun Environment.deviceApiUrl(context: Context): String {
    // This shares the SF_API override preference with xMojioApiUrl, so one custom value overrides
    // both URLs.
    return getMojioUrl(context, MojioUrlDomain.DEVICE_API, Preference.ENVIRONMENT_URL_SF_API)
}

fun Environment.pushUrl(context: Context): String {
    return getMojioUrl(context, MojioUrlDomain.PUSH, Preference.ENVIRONMENT_URL_PUSH)
}

fun Environment.websocketUrl(context: Context): String {
    return getMojioUrl(context, MojioUrlDomain.WEBSOCKET, Preference.ENVIRONMENT_URL_WEBSOCKET)
}

fun Environment.servicesApiUrl(context: Context): String {
    return getMojioUrl(context, MojioUrlDomain.SERVICES, Preference.ENVIRONMENT_URL_SERVICE)
}

fun Environment.servicelinkApiUrl(context: Context): String {
    return getMojioUrl(context, MojioUrlDomain.SERVICE_LINK, Preference.ENVIRONMENT_URL_SERVICELINK)
}

fun Environment.imagesApiUrl(context: Context): String {
    return getMojioUrl(context,  MojioUrlDomain.IMAGES, Preference.ENVIRONMENT_URL_IMAGE)
}

fun Environment.imagesRetrievalApiUrl(imageId: String, context: Context): String {
    // An image id "x1" gives "<images base URL>/images/x1".
    return "${imagesApiUrl(context)}/images/$imageId"
}

/**
 * Gets the URL for the given [domain] based on the mojio [Environment] represented by [this]
 *
 * @param domain The mojio URL / domain type to produce
 * @param customOverridePref the [Preference] used to override a custom mojio environment URL
 *
 * @return the [String] containing the generated URL for the given Mojio [domain]
 */
fun Environment.getMojioUrl(
    context: Context,
    domain: MojioUrlDomain,
    customOverridePref: io.moj.motion.base.preferences.Preference
): String {
    val brandedEnvironment = this as? BrandedMojioEnvironment
    // A dash separates a non-empty prefix from the domain suffix; a prefix "ab" gives "ab-".
    val environmentPrefix = "${prefix}${if (prefix !== null && prefix != "") "-" else ""}"

    // Only CUSTOM environments read the override preference, and only a non-empty stored value
    // wins. Otherwise the URL is built as for any other environment.
    if (brandedEnvironment?.mojioEnvironment == MojioEnvironment.CUSTOM)
        if (!customOverridePref.getValue(context).isNullOrEmpty())
            return customOverridePref.getValue(context) ?: ""

    // DEVELOP uses the plain environment prefix and ignores any brand prefix.
    return if (brandedEnvironment?.mojioEnvironment == MojioEnvironment.DEVELOP) {
        "${domain.protocol}$environmentPrefix${domain.suffix}"
    } else {
        // Branded environments combine the brand API prefix with the per-environment prefix.
        // Non-branded environments fall back to the plain prefix.
        brandedEnvironment?.let { branded ->
            "${domain.protocol}${branded.brandApiPrefix}${EnvironmentUtils.buildUrlPrefix(branded.mojioEnvironment)}${domain.suffix}"
        } ?: "${domain.protocol}$environmentPrefix${domain.suffix}"
    }
}
