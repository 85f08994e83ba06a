// Stand-in for the SDK's FuelEfficiencyUnit enum (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.enums;

import com.google.gson.annotations.SerializedName;
import io.moj.java.sdk.math.UnitConverter;

public enum FuelEfficiencyUnit {
    /** Miles per US gallon. */
    @SerializedName("MilesPerGallon") MPG(DistanceUnit.MILES, VolumeUnit.GALLONS, false),
    /** Kilometers per liter. */
    @SerializedName("KilometersPerLiter") KMPL(DistanceUnit.KILOMETERS, VolumeUnit.LITERS, false),
    /** Liters per 100 kilometers. */
    @SerializedName("LitersPer100Kilometers") LP100KM(DistanceUnit.KILOMETERS, VolumeUnit.LITERS, true);

    private final DistanceUnit distanceUnit;
    private final VolumeUnit volumeUnit;
    /** True for "volume per 100 distance units", false for "distance per volume unit". */
    private final boolean volumePerDistance;

    FuelEfficiencyUnit(DistanceUnit distanceUnit, VolumeUnit volumeUnit, boolean volumePerDistance) {
        this.distanceUnit = distanceUnit;
        this.volumeUnit = volumeUnit;
        this.volumePerDistance = volumePerDistance;
    }

    /**
     * A converter from this unit to {@code unit}. Between two "distance per volume" units it is a
     * ratio (1 mpg is 0.425 km/L); between one of those and litres per 100 km it is a reciprocal
     * (10 km/L is 10 L/100km, 23.5 mpg is about 10 L/100km).
     */
    public UnitConverter convertTo(FuelEfficiencyUnit unit) {
        if (unit == this) {
            return UnitConverter.identity();
        }
        double from = factor();
        double to = unit.factor();
        if (!volumePerDistance && !unit.volumePerDistance) {
            return UnitConverter.linear(from / to);
        }
        if (volumePerDistance && unit.volumePerDistance) {
            return UnitConverter.linear(to / from);
        }
        // a "distance per volume" value x gives a km/L of a * x, a "volume per 100 distance"
        // value y gives b / y; equal km/L means y = (b / a) / x and x = (b / a) / y.
        double a = volumePerDistance ? to : from;
        double b = volumePerDistance ? from : to;
        return UnitConverter.reciprocal(b / a);
    }

    /**
     * For a "distance per volume" unit, the km/L of one unit; for a "volume per 100 distance"
     * unit, the k such that km/L = k / value.
     */
    private double factor() {
        double kmPerLiter = distanceUnit.kilometers() / volumeUnit.liters();
        return volumePerDistance ? 100d * kmPerLiter : kmPerLiter;
    }
}
