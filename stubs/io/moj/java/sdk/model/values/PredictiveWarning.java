// Stand-in for the SDK's PredictiveWarning model (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.values;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.Objects;

/** A predicted maintenance need (battery, air filter). */
public class PredictiveWarning implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("Warning")
    private boolean warning;
    @SerializedName("Timestamp")
    private String timestamp;

    public boolean isWarning() {
        return warning;
    }

    public void setWarning(boolean warning) {
        this.warning = warning;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PredictiveWarning that = (PredictiveWarning) o;
        return Objects.equals(warning, that.warning)
                && Objects.equals(timestamp, that.timestamp);
    }

    @Override
    public int hashCode() {
        return Objects.hash(warning, timestamp);
    }
}
