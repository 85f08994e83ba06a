/*
 * Tests the unit converter. It converts distance and fuel efficiency into the unit named by the
 * measurement-unit preference, and it follows changes to that preference on the same instance. It
 * also handles an unknown key and a null value, and converts temperatures to whole degrees. It
 * also checks key and ordinal lookup of the units.
 */
package io.moj.motion.base

import io.moj.java.sdk.model.enums.DistanceUnit
import io.moj.java.sdk.model.enums.FuelEfficiencyUnit
import io.moj.java.sdk.model.enums.TemperatureUnit
import io.moj.java.sdk.model.values.Distance
import io.moj.java.sdk.model.values.FuelEfficiency
import io.moj.motion.base.preferences.Preference
import io.moj.motion.base.util.MeasurementUnit
import io.moj.motion.base.util.UnitConversionManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UnitConversionTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * A Distance with the given value and unit.
     */
    private fun distance(value: Float, unit: DistanceUnit) = Distance().apply { this.value = value; distanceUnit = unit }

    @Test
    fun conversionsFollowTheUserUnitAndItsChanges() {
        // One manager is used across every preference change, so it must reread the preference
        // rather than keep the unit it started with.
        val manager = UnitConversionManager(context)
        Preference.MEASUREMENT_UNIT.setValue(context, MeasurementUnit.IMPERIAL_US.key)
        // 100 km × 0.621371 ≈ 62.137 mi.
        assertEquals(62.137f, manager.convert(distance(100f, DistanceUnit.KILOMETERS)), 0.01f)
        val mpg = manager.convert(FuelEfficiency().apply { value = 10f; fuelEfficiencyUnit = FuelEfficiencyUnit.LP100KM })
        // 10 L/100 km converts to about 235.2 / 10 ≈ 23.52 US mpg.
        assertEquals(23.52f, mpg, 0.05f)

        // The cached converters are dropped when the unit preference changes.
        Preference.MEASUREMENT_UNIT.setValue(context, MeasurementUnit.METRIC.key)
        // 100 mi × 1.60934 ≈ 160.934 km.
        assertEquals(160.934f, manager.convert(distance(100f, DistanceUnit.MILES)), 0.01f)
        assertEquals(DistanceUnit.KILOMETERS, manager.getDistanceUnit())

        // An unknown key falls back to metric.
        Preference.MEASUREMENT_UNIT.setValue(context, "furlongs")
        // With the unknown key, kilometres stay as they are: 100 in, 100 out.
        assertEquals(100f, manager.convert(distance(100f, DistanceUnit.KILOMETERS)), 0.001f)
        // A null efficiency converts to 0.
        assertEquals(0f, manager.convert(null as FuelEfficiency?), 0f)
    }

    @Test
    fun temperatureIsConvertedInWholeDegrees() {
        // 21 °C is 69.8 °F, which gives 69, so the fraction is cut rather than rounded. 70 °F is
        // 21.1 °C, which gives 21.
        assertEquals(69, UnitConversionManager.convertTemperature(TemperatureUnit.TEMPERATURE_CELSIUS, TemperatureUnit.TEMPERATURE_FAHRENHEIT, 21))
        assertEquals(21, UnitConversionManager.convertTemperature(TemperatureUnit.TEMPERATURE_FAHRENHEIT, TemperatureUnit.TEMPERATURE_CELSIUS, 70))
        // Converting to the same unit returns the value unchanged.
        assertEquals(5, UnitConversionManager.convertTemperature(TemperatureUnit.TEMPERATURE_CELSIUS, TemperatureUnit.TEMPERATURE_CELSIUS, 5))
    }

    @Test
    fun unitKeysRoundTrip() {
        assertEquals(MeasurementUnit.IMPERIAL_US, MeasurementUnit.fromKey(MeasurementUnit.IMPERIAL_US.key))
        assertEquals(null, MeasurementUnit.fromKey(null))
        // Ordinal 1 resolves to the unit whose name resource reads as shown.
        assertEquals("Imperial (US)", context.getString(MeasurementUnit.fromOrdinal(1).resId))
    }
}
