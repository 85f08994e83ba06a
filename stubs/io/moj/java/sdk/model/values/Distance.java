// Stand-in for the SDK's Distance model (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.values;

import com.google.gson.annotations.SerializedName;
import io.moj.java.sdk.model.enums.DistanceUnit;
import java.io.Serializable;
import java.util.Objects;

/** A distance: the value in the server's base unit and in the unit asked for. */
public class Distance implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("BaseValue")
    private Float baseValue;
    @SerializedName("BaseDistanceUnit")
    private DistanceUnit baseDistanceUnit;
    @SerializedName("Value")
    private Float value;
    @SerializedName("DistanceUnit")
    private DistanceUnit distanceUnit;

    public Float getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(Float baseValue) {
        this.baseValue = baseValue;
    }

    public DistanceUnit getBaseDistanceUnit() {
        return baseDistanceUnit;
    }

    public void setBaseDistanceUnit(DistanceUnit baseDistanceUnit) {
        this.baseDistanceUnit = baseDistanceUnit;
    }

    public Float getValue() {
        return value;
    }

    public void setValue(Float value) {
        this.value = value;
    }

    public DistanceUnit getDistanceUnit() {
        return distanceUnit;
    }

    public void setDistanceUnit(DistanceUnit distanceUnit) {
        this.distanceUnit = distanceUnit;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Distance that = (Distance) o;
        return Objects.equals(baseValue, that.baseValue)
                && Objects.equals(baseDistanceUnit, that.baseDistanceUnit)
                && Objects.equals(value, that.value)
                && Objects.equals(distanceUnit, that.distanceUnit);
    }

    @Override
    public int hashCode() {
        return Objects.hash(baseValue, baseDistanceUnit, value, distanceUnit);
    }
}
