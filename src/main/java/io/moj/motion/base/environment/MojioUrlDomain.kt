package io.moj.motion.base.environment

/**
 * The services of the platform and where each one lives. A URL is built as [protocol], then the
 * brand and environment prefixes, then [suffix]; for example IDENTITY in the staging environment
 * of an unbranded app gives "https://staging-identity.motion.example".
 *
 * Suffixes with a path (the versioned APIs and the web socket) end without a slash, because the
 * callers append one (or a path starting with one) themselves. The others are bare host names, so
 * Retrofit can use them as base URLs as they are.
 */
enum class MojioUrlDomain(val protocol: String, val suffix: String) {
    IDENTITY(HTTPS, "identity.$BASE_DOMAIN"),
    V1API(HTTPS, "api.$BASE_DOMAIN/v1"),
    V2API(HTTPS, "api.$BASE_DOMAIN/v2"),
    SF_API(HTTPS, "x-api.$BASE_DOMAIN"),
    DEVICE_API(HTTPS, "devices.$BASE_DOMAIN"),
    PUSH(HTTPS, "push.$BASE_DOMAIN/v2"),
    WEBSOCKET(WSS, "ws.$BASE_DOMAIN/v2"),
    SERVICES(HTTPS, "services.$BASE_DOMAIN"),
    SERVICE_LINK(HTTPS, "servicelink.$BASE_DOMAIN"),
    IMAGES(HTTPS, "images.$BASE_DOMAIN");
}

private const val HTTPS = "https://"
private const val WSS = "wss://"

/**
 * Every service is a host under this domain.
 */
private const val BASE_DOMAIN = "motion.example"
