// Stand-in for the SDK's model.request.ResetPasswordRequest (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.request;

import com.google.gson.annotations.SerializedName;

/** Body of a reset-password request: the new password, typed twice, and the reset token. */
public class ResetPasswordRequest {

    @SerializedName("password")
    private final String password;

    @SerializedName("confirmPassword")
    private final String confirmPassword;

    @SerializedName("token")
    private final String token;

    public ResetPasswordRequest(String password, String confirmPassword, String token) {
        this.password = password;
        this.confirmPassword = confirmPassword;
        this.token = token;
    }
}
