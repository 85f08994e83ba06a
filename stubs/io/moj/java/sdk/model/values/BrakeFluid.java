// Stand-in for the SDK's BrakeFluid model (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.values;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.Objects;

/** The brake fluid reading. */
public class BrakeFluid implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("Warning")
    private Boolean warning;
    @SerializedName("Timestamp")
    private String timestamp;

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /** True when the brake fluid level is reported low. */
    public boolean hasWarning() {
        return Boolean.TRUE.equals(warning);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BrakeFluid that = (BrakeFluid) o;
        return Objects.equals(warning, that.warning)
                && Objects.equals(timestamp, that.timestamp);
    }

    @Override
    public int hashCode() {
        return Objects.hash(warning, timestamp);
    }
}
