// Stand-in for the SDK's SpeedUnit enum (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.enums;

import com.google.gson.annotations.SerializedName;
import io.moj.java.sdk.math.UnitConverter;

public enum SpeedUnit {
    @SerializedName("KilometersPerHour") KILOMETERS_PER_HOUR(DistanceUnit.KILOMETERS),
    @SerializedName("MilesPerHour") MILES_PER_HOUR(DistanceUnit.MILES);

    private final DistanceUnit distanceUnit;

    SpeedUnit(DistanceUnit distanceUnit) {
        this.distanceUnit = distanceUnit;
    }

    /** A converter from this unit to {@code unit}: both are per hour, so it is the distance ratio. */
    public UnitConverter convertTo(SpeedUnit unit) {
        return distanceUnit.convertTo(unit.distanceUnit);
    }
}
