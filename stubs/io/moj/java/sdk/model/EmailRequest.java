// Stand-in for the SDK's EmailRequest (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.Objects;

/** The body of a request that changes a user's email. */
public class EmailRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("Email")
    private String email;

    public EmailRequest() {
    }

    public EmailRequest(String email) {
        this.email = email;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EmailRequest that = (EmailRequest) o;
        return Objects.equals(email, that.email);
    }

    @Override
    public int hashCode() {
        return Objects.hash(email);
    }
}
