// Stand-in for the SDK's Environment (the SDK is not available): only what the app calls.
package io.moj.java.sdk;

/**
 * The set of server URLs a client talks to. The app's BrandedMojioEnvironment implements every
 * member; the SDK itself reads {@link #getAccountsUrl()} (auth API), {@link #getApiUrl()} (the
 * current user after login) and {@link #getWsUrl()} (web socket streams).
 */
public interface Environment {

    /** Base URL of the accounts (identity) server; the OAuth2 token endpoint lives under it. */
    String getAccountsUrl();

    /** URL of the web page where a user can recover a password. */
    String getPasswordRecoveryUrl();

    /** Base URL of the current REST API version. */
    String getApiUrl();

    /** Base URL of the given REST API version. */
    String getApiUrl(int version);

    /** Base URL of the push (observer) API. */
    String getPushUrl();

    /** Base URL of the given push API version. */
    String getPushUrl(int version);

    /** Prefix that distinguishes this environment in host names (may be empty). */
    String getPrefix();

    /** Base URL of the web socket streams. */
    String getWsUrl();

    /** Base URL of the web socket streams of the given API version. */
    String getWsUrl(int version);
}
