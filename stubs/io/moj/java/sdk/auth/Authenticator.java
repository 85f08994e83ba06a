// Stand-in for the SDK's auth.Authenticator (the SDK is not available): only what the app calls.
package io.moj.java.sdk.auth;

/**
 * Token store of a client. MojioClient stores the token of a successful login with
 * {@link #setAccessToken(AccessToken)} and adds {@link #getAccessToken()} to every authenticated
 * call.
 */
public interface Authenticator {

    /** The current token, or null when no user is signed in. */
    AccessToken getAccessToken();

    /** Stores the token of a successful login; later calls to getAccessToken() return it. */
    void setAccessToken(AccessToken accessToken);

    /**
     * Forgets the given token. Its refresh token, if still handed out with an empty access token,
     * gets the next authenticated call a new one; otherwise a fresh login is needed.
     */
    void invalidateAccessToken(AccessToken accessToken);
}
