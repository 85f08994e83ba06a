// Stand-in for the SDK's unit converter (the SDK is not available): only what the app calls.
package io.moj.java.sdk.math;

/**
 * Converts a value from one unit to another. Most conversions are a ratio
 * ({@code result = value * factor}); fuel efficiency between a "distance per volume" unit and
 * "litres per 100 km" is a reciprocal ({@code result = factor / value}). The unit enums
 * (DistanceUnit, SpeedUnit, VolumeUnit, FuelEfficiencyUnit, VoltageUnit) build them with
 * {@code convertTo}.
 */
public final class UnitConverter {

    private static final UnitConverter IDENTITY = new UnitConverter(1d, false);

    private final double factor;
    private final boolean reciprocal;

    private UnitConverter(double factor, boolean reciprocal) {
        this.factor = factor;
        this.reciprocal = reciprocal;
    }

    /** The conversion between a unit and itself. */
    public static UnitConverter identity() {
        return IDENTITY;
    }

    /** {@code result = value * factor}. */
    public static UnitConverter linear(double factor) {
        return new UnitConverter(factor, false);
    }

    /** {@code result = factor / value}; a value of 0 gives 0 rather than infinity. */
    public static UnitConverter reciprocal(double factor) {
        return new UnitConverter(factor, true);
    }

    public float convert(float value) {
        if (reciprocal) {
            return value == 0f ? 0f : (float) (factor / value);
        }
        return (float) (value * factor);
    }
}
