// Stand-in for the SDK's DistanceUnit enum (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.enums;

import com.google.gson.annotations.SerializedName;
import io.moj.java.sdk.math.UnitConverter;

public enum DistanceUnit {
    @SerializedName("Kilometers") KILOMETERS(1000d),
    @SerializedName("Meters") METERS(1d),
    @SerializedName("Centimeters") CENTIMETERS(0.01d),
    @SerializedName("Millimeters") MILLIMETERS(0.001d),
    @SerializedName("Miles") MILES(1609.344d),
    @SerializedName("NauticalMiles") NAUTICAL_MILES(1852d),
    @SerializedName("Feet") FEET(0.3048d);

    /** The length of one unit in meters. */
    private final double meters;

    DistanceUnit(double meters) {
        this.meters = meters;
    }

    /** A converter from this unit to {@code unit}, e.g. MILES to KILOMETERS multiplies by 1.609344. */
    public UnitConverter convertTo(DistanceUnit unit) {
        if (unit == this) {
            return UnitConverter.identity();
        }
        return UnitConverter.linear(meters / unit.meters);
    }

    /** The length of one unit in kilometers. */
    double kilometers() {
        return meters / 1000d;
    }
}
