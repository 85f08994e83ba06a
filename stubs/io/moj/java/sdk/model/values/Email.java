// Stand-in for the SDK's Email model (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.values;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.Objects;

public class Email implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("Address")
    private String address;
    @SerializedName("Verified")
    private Boolean verified;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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
        Email that = (Email) o;
        return Objects.equals(address, that.address)
                && Objects.equals(verified, that.verified);
    }

    @Override
    public int hashCode() {
        return Objects.hash(address, verified);
    }
}
