// Stand-in for the SDK's Volume model (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.values;

import com.google.gson.annotations.SerializedName;
import io.moj.java.sdk.model.enums.VolumeUnit;
import java.io.Serializable;
import java.util.Objects;

public class Volume implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("BaseValue")
    private Float baseValue;
    @SerializedName("BaseVolumeUnit")
    private VolumeUnit baseVolumeUnit;
    @SerializedName("Value")
    private Float value;
    @SerializedName("VolumeUnit")
    private VolumeUnit volumeUnit;

    public Float getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(Float baseValue) {
        this.baseValue = baseValue;
    }

    public VolumeUnit getBaseVolumeUnit() {
        return baseVolumeUnit;
    }

    public void setBaseVolumeUnit(VolumeUnit baseVolumeUnit) {
        this.baseVolumeUnit = baseVolumeUnit;
    }

    public Float getValue() {
        return value;
    }

    public void setValue(Float value) {
        this.value = value;
    }

    public VolumeUnit getVolumeUnit() {
        return volumeUnit;
    }

    public void setVolumeUnit(VolumeUnit volumeUnit) {
        this.volumeUnit = volumeUnit;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Volume that = (Volume) o;
        return Objects.equals(baseValue, that.baseValue)
                && Objects.equals(baseVolumeUnit, that.baseVolumeUnit)
                && Objects.equals(value, that.value)
                && Objects.equals(volumeUnit, that.volumeUnit);
    }

    @Override
    public int hashCode() {
        return Objects.hash(baseValue, baseVolumeUnit, value, volumeUnit);
    }
}
