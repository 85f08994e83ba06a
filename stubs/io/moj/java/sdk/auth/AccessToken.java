// Stand-in for the SDK's auth.AccessToken (the SDK is not available): only what the app calls.
package io.moj.java.sdk.auth;

/** An OAuth2 access token with its refresh token and expiry. */
public class AccessToken {

    private final String accessToken;
    private final String refreshToken;
    private final long expirationTimestamp;

    /**
     * @param accessToken         the bearer token sent with authenticated calls
     * @param refreshToken        the refresh token, or null
     * @param expirationTimestamp when the token expires, in epoch milliseconds (0 if unknown)
     */
    public AccessToken(String accessToken, String refreshToken, long expirationTimestamp) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expirationTimestamp = expirationTimestamp;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    /** Expiry in epoch milliseconds; 0 when the server gave none. */
    public long getExpirationTimestamp() {
        return expirationTimestamp;
    }
}
