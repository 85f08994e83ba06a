// Stand-in for the SDK's VolumeUnit enum (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.enums;

import com.google.gson.annotations.SerializedName;
import io.moj.java.sdk.math.UnitConverter;

public enum VolumeUnit {
    @SerializedName("Liters") LITERS(1d),
    /** The US liquid gallon. */
    @SerializedName("Gallons") GALLONS(3.785411784d);

    /** The volume of one unit in liters. */
    private final double liters;

    VolumeUnit(double liters) {
        this.liters = liters;
    }

    /** A converter from this unit to {@code unit}, e.g. GALLONS to LITERS multiplies by 3.785411784. */
    public UnitConverter convertTo(VolumeUnit unit) {
        if (unit == this) {
            return UnitConverter.identity();
        }
        return UnitConverter.linear(liters / unit.liters);
    }

    double liters() {
        return liters;
    }
}
