// Stand-in for the SDK's model.response.AuthResponse (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the OAuth2 token endpoint: on success access_token, refresh_token and expires_in
 * (seconds); on failure error (e.g. "invalid_grant", "invalid_scope").
 */
public class AuthResponse {

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("refresh_token")
    private String refreshToken;

    @SerializedName("expires_in")
    private Long expiresIn;

    @SerializedName("error")
    private String error;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    /** Lifetime of the access token in seconds, or null. */
    public Long getExpiresIn() {
        return expiresIn;
    }

    public String getError() {
        return error;
    }
}
