// Stand-in for the SDK's Engine model (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.values;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.Objects;

/** Engine details decoded from the VIN. */
public class Engine implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("Name")
    private String name;
    @SerializedName("MaxHp")
    private String maxHp;
    @SerializedName("FuelType")
    private String fuelType;
    @SerializedName("FuelQuality")
    private String fuelQuality;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMaxHp() {
        return maxHp;
    }

    public void setMaxHp(String maxHp) {
        this.maxHp = maxHp;
    }

    public String getFuelType() {
        return fuelType;
    }

    public void setFuelType(String fuelType) {
        this.fuelType = fuelType;
    }

    public String getFuelQuality() {
        return fuelQuality;
    }

    public void setFuelQuality(String fuelQuality) {
        this.fuelQuality = fuelQuality;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Engine that = (Engine) o;
        return Objects.equals(name, that.name)
                && Objects.equals(maxHp, that.maxHp)
                && Objects.equals(fuelType, that.fuelType)
                && Objects.equals(fuelQuality, that.fuelQuality);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, maxHp, fuelType, fuelQuality);
    }
}
