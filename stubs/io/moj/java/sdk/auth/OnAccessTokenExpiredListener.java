// Stand-in for the SDK's auth.OnAccessTokenExpiredListener (the SDK is not available): only what the app calls.
package io.moj.java.sdk.auth;

/** Told when the server refuses an authenticated call with HTTP 401. */
public interface OnAccessTokenExpiredListener {

    void onAccessTokenExpired();
}
