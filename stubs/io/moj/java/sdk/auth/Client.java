// Stand-in for the SDK's auth.Client (the SDK is not available): only what the app calls.
package io.moj.java.sdk.auth;

/** The app's OAuth2 client credentials (client id and secret). */
public class Client {

    private final String key;
    private final String secret;

    public Client(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }

    /** The client id. */
    public String getKey() {
        return key;
    }

    /** The client secret. */
    public String getSecret() {
        return secret;
    }
}
