// Stand-in for the SDK's model.request.RegistrationRequest (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.request;

import com.google.gson.annotations.SerializedName;

/** Body of a sign-up request; made with {@link Builder}. */
public class RegistrationRequest {

    @SerializedName("email")
    private final String email;

    @SerializedName("password")
    private final String password;

    @SerializedName("phoneNumber")
    private final String phoneNumber;

    private RegistrationRequest(Builder builder) {
        this.email = builder.email;
        this.password = builder.password;
        this.phoneNumber = builder.phone;
    }

    public static class Builder {
        private String email;
        private String password;
        private String phone;

        public Builder email(String email) {
            this.email = email;
            return this;
        }

        public Builder password(String password) {
            this.password = password;
            return this;
        }

        public Builder phone(String phone) {
            this.phone = phone;
            return this;
        }

        /** The server checks the values and answers with RegistrationResponse errors. */
        public RegistrationRequest build() {
            return new RegistrationRequest(this);
        }
    }
}
