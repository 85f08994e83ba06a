// Stand-in for the SDK's HybridBattery model (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.values;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.Objects;

public class HybridBattery implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("HybridBatteryChargeLevel")
    private HybridBatteryChargeLevel hybridBatteryChargeLevel;

    public HybridBatteryChargeLevel getHybridBatteryChargeLevel() {
        return hybridBatteryChargeLevel;
    }

    public void setHybridBatteryChargeLevel(HybridBatteryChargeLevel hybridBatteryChargeLevel) {
        this.hybridBatteryChargeLevel = hybridBatteryChargeLevel;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        HybridBattery that = (HybridBattery) o;
        return Objects.equals(hybridBatteryChargeLevel, that.hybridBatteryChargeLevel);
    }

    @Override
    public int hashCode() {
        return Objects.hash(hybridBatteryChargeLevel);
    }
}
