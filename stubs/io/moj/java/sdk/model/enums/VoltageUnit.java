// Stand-in for the SDK's VoltageUnit enum (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.enums;

import com.google.gson.annotations.SerializedName;
import io.moj.java.sdk.math.UnitConverter;

public enum VoltageUnit {
    @SerializedName("Volts") VOLTS("Volts", 1d),
    @SerializedName("MilliVolts") MILLIVOLTS("MilliVolts", 0.001d);

    private final String key;
    private final double volts;

    VoltageUnit(String key, double volts) {
        this.key = key;
        this.volts = volts;
    }

    /** The unit whose key (or constant name) matches, ignoring case; null when none does. */
    public static VoltageUnit fromKey(String key) {
        if (key == null) {
            return null;
        }
        for (VoltageUnit unit : values()) {
            if (unit.key.equalsIgnoreCase(key) || unit.name().equalsIgnoreCase(key)) {
                return unit;
            }
        }
        return null;
    }

    public UnitConverter convertTo(VoltageUnit unit) {
        if (unit == this) {
            return UnitConverter.identity();
        }
        return UnitConverter.linear(volts / unit.volts);
    }
}
