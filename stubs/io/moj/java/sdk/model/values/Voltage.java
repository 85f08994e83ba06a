// Stand-in for the SDK's Voltage model (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.values;

import com.google.gson.annotations.SerializedName;
import io.moj.java.sdk.model.enums.VoltageUnit;
import java.io.Serializable;
import java.util.Objects;

public class Voltage implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("Value")
    private Float value;
    @SerializedName("VoltageUnit")
    private VoltageUnit voltageUnit;

    public Float getValue() {
        return value;
    }

    public void setValue(Float value) {
        this.value = value;
    }

    public VoltageUnit getVoltageUnit() {
        return voltageUnit;
    }

    public void setVoltageUnit(VoltageUnit voltageUnit) {
        this.voltageUnit = voltageUnit;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Voltage that = (Voltage) o;
        return Objects.equals(value, that.value)
                && Objects.equals(voltageUnit, that.voltageUnit);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value, voltageUnit);
    }
}
