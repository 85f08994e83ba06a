// Stand-in for the SDK's Battery model (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.values;

import com.google.gson.annotations.SerializedName;
import io.moj.java.sdk.model.enums.RiskSeverity;
import java.util.Objects;

/** The 12 V battery: a voltage reading plus its state. */
public class Battery extends Voltage {

    private static final long serialVersionUID = 1L;

    @SerializedName("Connected")
    private Boolean connected;
    @SerializedName("RiskSeverity")
    private RiskSeverity riskSeverity;
    /** Epoch milliseconds. */
    @SerializedName("Timestamp")
    private Long timestamp;

    public Boolean getConnected() {
        return connected;
    }

    public void setConnected(Boolean connected) {
        this.connected = connected;
    }

    public RiskSeverity getRiskSeverity() {
        return riskSeverity;
    }

    public void setRiskSeverity(RiskSeverity riskSeverity) {
        this.riskSeverity = riskSeverity;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Battery that = (Battery) o;
        return Objects.equals(connected, that.connected)
                && Objects.equals(riskSeverity, that.riskSeverity)
                && Objects.equals(timestamp, that.timestamp) && super.equals(o);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), connected, riskSeverity, timestamp);
    }
}
