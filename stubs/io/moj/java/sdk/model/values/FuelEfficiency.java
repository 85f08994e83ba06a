// Stand-in for the SDK's FuelEfficiency model (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.values;

import com.google.gson.annotations.SerializedName;
import io.moj.java.sdk.model.enums.FuelEfficiencyUnit;
import java.io.Serializable;
import java.util.Objects;

public class FuelEfficiency implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("BaseValue")
    private Float baseValue;
    @SerializedName("BaseFuelEfficiencyUnit")
    private FuelEfficiencyUnit baseFuelEfficiencyUnit;
    @SerializedName("Value")
    private Float value;
    @SerializedName("FuelEfficiencyUnit")
    private FuelEfficiencyUnit fuelEfficiencyUnit;

    public Float getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(Float baseValue) {
        this.baseValue = baseValue;
    }

    public FuelEfficiencyUnit getBaseFuelEfficiencyUnit() {
        return baseFuelEfficiencyUnit;
    }

    public void setBaseFuelEfficiencyUnit(FuelEfficiencyUnit baseFuelEfficiencyUnit) {
        this.baseFuelEfficiencyUnit = baseFuelEfficiencyUnit;
    }

    public Float getValue() {
        return value;
    }

    public void setValue(Float value) {
        this.value = value;
    }

    public FuelEfficiencyUnit getFuelEfficiencyUnit() {
        return fuelEfficiencyUnit;
    }

    public void setFuelEfficiencyUnit(FuelEfficiencyUnit fuelEfficiencyUnit) {
        this.fuelEfficiencyUnit = fuelEfficiencyUnit;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FuelEfficiency that = (FuelEfficiency) o;
        return Objects.equals(baseValue, that.baseValue)
                && Objects.equals(baseFuelEfficiencyUnit, that.baseFuelEfficiencyUnit)
                && Objects.equals(value, that.value)
                && Objects.equals(fuelEfficiencyUnit, that.fuelEfficiencyUnit);
    }

    @Override
    public int hashCode() {
        return Objects.hash(baseValue, baseFuelEfficiencyUnit, value, fuelEfficiencyUnit);
    }
}
