// Stand-in for the SDK's PhoneNumber model (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.values;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.Objects;

public class PhoneNumber implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("PhoneNumber")
    private String phoneNumber;
    @SerializedName("Verified")
    private Boolean verified;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public Boolean getVerified() {
        return verified;
    }

    public void setVerified(Boolean verified) {
        this.verified = verified;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PhoneNumber that = (PhoneNumber) o;
        return Objects.equals(phoneNumber, that.phoneNumber)
                && Objects.equals(verified, that.verified);
    }

    @Override
    public int hashCode() {
        return Objects.hash(phoneNumber, verified);
    }
}
