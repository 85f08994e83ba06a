// Stand-in for the SDK's Speed model (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.values;

import com.google.gson.annotations.SerializedName;
import io.moj.java.sdk.model.enums.SpeedUnit;
import java.io.Serializable;
import java.util.Objects;

public class Speed implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("BaseValue")
    private Float baseValue;
    @SerializedName("BaseSpeedUnit")
    private SpeedUnit baseSpeedUnit;
    @SerializedName("Value")
    private Float value;
    @SerializedName("SpeedUnit")
    private SpeedUnit speedUnit;

    public Float getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(Float baseValue) {
        this.baseValue = baseValue;
    }

    public SpeedUnit getBaseSpeedUnit() {
        return baseSpeedUnit;
    }

    public void setBaseSpeedUnit(SpeedUnit baseSpeedUnit) {
        this.baseSpeedUnit = baseSpeedUnit;
    }

    public Float getValue() {
        return value;
    }

    public void setValue(Float value) {
        this.value = value;
    }

    public SpeedUnit getSpeedUnit() {
        return speedUnit;
    }

    public void setSpeedUnit(SpeedUnit speedUnit) {
        this.speedUnit = speedUnit;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Speed that = (Speed) o;
        return Objects.equals(baseValue, that.baseValue)
                && Objects.equals(baseSpeedUnit, that.baseSpeedUnit)
                && Objects.equals(value, that.value)
                && Objects.equals(speedUnit, that.speedUnit);
    }

    @Override
    public int hashCode() {
        return Objects.hash(baseValue, baseSpeedUnit, value, speedUnit);
    }
}
