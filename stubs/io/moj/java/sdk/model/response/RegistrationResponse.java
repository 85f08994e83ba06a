// Stand-in for the SDK's model.response.RegistrationResponse (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of the register, forgot-password and reset-password calls:
 * {@code {"errors": [{"code": "...", "message": "..."}]}}; no errors on success.
 */
public class RegistrationResponse {

    @SerializedName("errors")
    private List<Error> errors;

    /** The errors the server reported, or null when there were none. */
    public List<Error> getErrors() {
        return errors;
    }

    /** One error: a machine-readable code and a human-readable message. */
    public static class Error {

        @SerializedName("code")
        private String code;

        @SerializedName("message")
        private String message;

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
