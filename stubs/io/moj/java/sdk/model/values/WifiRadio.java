// Stand-in for the SDK's WifiRadio model (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.values;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.Objects;

public class WifiRadio implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("SSID")
    private String ssid;
    @SerializedName("Password")
    private String password;
    @SerializedName("Status")
    private Status status;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WifiRadio that = (WifiRadio) o;
        return Objects.equals(ssid, that.ssid)
                && Objects.equals(password, that.password)
                && Objects.equals(status, that.status);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ssid, password, status);
    }

    public enum Status {
        @SerializedName("Connected") CONNECTED
    }
}
