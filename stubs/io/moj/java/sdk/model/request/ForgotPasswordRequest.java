// Stand-in for the SDK's model.request.ForgotPasswordRequest (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.request;

import com.google.gson.annotations.SerializedName;

/** Body of a forgot-password request: the user's e-mail address or phone number. */
public class ForgotPasswordRequest {

    @SerializedName("username")
    private final String username;

    /** @param username the e-mail address or (server formatted) phone number of the account */
    public ForgotPasswordRequest(String username) {
        this.username = username;
    }
}
