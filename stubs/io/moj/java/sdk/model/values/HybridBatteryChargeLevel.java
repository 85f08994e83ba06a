// Stand-in for the SDK's HybridBatteryChargeLevel model (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.values;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.Objects;

public class HybridBatteryChargeLevel implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Percent charged. */
    @SerializedName("Value")
    private Float value;

    public Float getValue() {
        return value;
    }

    public void setValue(Float value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        HybridBatteryChargeLevel that = (HybridBatteryChargeLevel) o;
        return Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value);
    }
}
