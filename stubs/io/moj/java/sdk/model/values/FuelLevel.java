// Stand-in for the SDK's FuelLevel model (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.values;

import com.google.gson.annotations.SerializedName;
import io.moj.java.sdk.model.enums.RiskSeverity;
import java.io.Serializable;
import java.util.Objects;

public class FuelLevel implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Percent of a full tank. */
    @SerializedName("Value")
    private Float value;
    @SerializedName("RiskSeverity")
    private RiskSeverity riskSeverity;

    public Float getValue() {
        return value;
    }

    public void setValue(Float value) {
        this.value = value;
    }

    public RiskSeverity getRiskSeverity() {
        return riskSeverity;
    }

    public void setRiskSeverity(RiskSeverity riskSeverity) {
        this.riskSeverity = riskSeverity;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FuelLevel that = (FuelLevel) o;
        return Objects.equals(value, that.value)
                && Objects.equals(riskSeverity, that.riskSeverity);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value, riskSeverity);
    }
}
