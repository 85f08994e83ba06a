/*
 * Converts SDK measurement values into the unit system stored in the measurement preference. Each
 * convert overload checks its value through SanityUtils, then picks a converter by the value's
 * source unit. getConverter returns a cached UnitConverter or builds one toward the target unit
 * given by the matching get*Unit method. Converters sit in a map keyed by source unit behind soft
 * references. A change to the MEASUREMENT_UNIT preference clears the map, so later lookups rebuild
 * against the new target. Temperature is handled separately, by a static integer conversion.
 */
package io.moj.motion.base.util

import android.content.Context
import android.content.SharedPreferences
import io.moj.java.sdk.logging.Log
import io.moj.java.sdk.math.UnitConverter
import io.moj.java.sdk.model.enums.DistanceUnit
import io.moj.java.sdk.model.enums.FuelEfficiencyUnit
import io.moj.java.sdk.model.enums.SpeedUnit
import io.moj.java.sdk.model.enums.TemperatureUnit
import io.moj.java.sdk.model.enums.VoltageUnit
import io.moj.java.sdk.model.enums.VolumeUnit
import io.moj.java.sdk.model.values.Distance
import io.moj.java.sdk.model.values.FuelEfficiency
import io.moj.java.sdk.model.values.Speed
import io.moj.java.sdk.model.values.Voltage
import io.moj.java.sdk.model.values.Volume
import io.moj.mobile.module.utility.android.validation.SanityUtils
import io.moj.motion.base.R
import io.moj.motion.base.preferences.Preference
import java.lang.ref.SoftReference

class UnitConversionManager(context : Context) : SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Holds the application context, so the manager does not keep an Activity alive while it is
     * registered as a preference listener.
     */
    private val context = context.applicationContext

    init {
        // listen for different settings
        Preference.getPrefs(this.context)!!.registerOnSharedPreferenceChangeListener(this)
    }

    /**
     * Keys are source unit enum constants of different types, so MILES and MILES_PER_HOUR never
     * collide; an entry whose soft reference has been cleared counts as a miss.
     */
    private val cache: HashMap<Any, SoftReference<UnitConverter>> = HashMap()

    /**
     * Only a MEASUREMENT_UNIT change matters, since the target units for distance, speed, fuel
     * efficiency and volume derive from it; a null key is ignored.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        if (key == null) return

        when (Preference.fromKey(key)) {
            Preference.MEASUREMENT_UNIT ->
                invalidateCache()
            else -> {}
        }
    }

    /**
     * Each convert overload returns 0 with a warning when SanityUtils.isNull reports the value.
     * Otherwise the !! operators throw NullPointerException if the unit or number is missing, and
     * the unit's type picks the getConverter overload.
     */
    fun convert(voltage: Voltage): Float {
        if (SanityUtils.isNull(voltage)) {
            Log.w(TAG, "Tried to convert null Voltage")
            return 0f
        }
        val fromUnit = SanityUtils.getUnit(voltage)
        return getConverter(fromUnit!!).convert(SanityUtils.getValue(voltage)!!
        )
    }

    fun convert(speed: Speed): Float {
        if (SanityUtils.isNull(speed)) {
            Log.w(TAG, "Tried to convert null Speed")
            return 0f
        }
        val fromUnit = SanityUtils.getUnit(speed)
        return getConverter(fromUnit!!).convert(SanityUtils.getValue(speed)!!
        )
    }

    fun convert(distance: Distance): Float {
        if (SanityUtils.isNull(distance)) {
            Log.w(TAG, "Tried to convert null Distance")
            return 0f
        }
        val fromUnit = SanityUtils.getUnit(distance)
        // For a Distance in miles while the preference is metric, this uses the converter from
        // miles to kilometres.
        return getConverter(fromUnit!!).convert(SanityUtils.getValue(distance)!!
        )
    }

    fun convert(fuelEfficiency: FuelEfficiency?): Float {
        if (SanityUtils.isNull(fuelEfficiency)) {
            Log.w(TAG, "Tried to convert null FuelEfficiency")
            return 0f
        }
        val fromUnit = SanityUtils.getUnit(fuelEfficiency)
        return getConverter(fromUnit!!).convert(SanityUtils.getValue(fuelEfficiency)!!
        )
    }

    fun convert(fuelVolume: Volume): Float {
        if (SanityUtils.isNull(fuelVolume)) {
            Log.w(TAG, "Tried to convert null Volume")
            return 0f
        }
        val fromUnit = SanityUtils.getUnit(fuelVolume)
        return getConverter(fromUnit!!).convert(SanityUtils.getValue(fuelVolume)!!
        )
    }

    /**
     * On a miss, builds a converter from this unit to the current target and caches it under the
     * source unit, so repeated calls reuse it until invalidateCache runs.
     */
    fun getConverter(unit: DistanceUnit): UnitConverter {
        var converter = getCachedConverter(unit)
        if (converter == null) {
            converter = cache(unit, unit.convertTo(getDistanceUnit()))
        }
        return converter
    }

    fun getConverter(unit: SpeedUnit): UnitConverter {
        var converter = getCachedConverter(unit)
        if (converter == null) {
            converter = cache(unit, unit.convertTo(getSpeedUnit()))
        }
        return converter
    }

    fun getConverter(unit: FuelEfficiencyUnit): UnitConverter {
        var converter = getCachedConverter(unit)
        if (converter == null) {
            converter = cache(
                unit,
                unit.convertTo(
                    getFuelEfficiencyUnit()
                )
            )
        }
        return converter
    }

    fun getConverter(unit: VolumeUnit): UnitConverter {
        var converter = getCachedConverter(unit)
        if (converter == null) {
            converter = cache(
                unit,
                unit.convertTo(
                    getVolumeUnit()
                )
            )
        }
        return converter
    }

    fun getConverter(unit: VoltageUnit): UnitConverter {
        var converter = getCachedConverter(unit)
        if (converter == null) {
            converter = cache(
                unit,
                unit.convertTo(
                    getVoltageUnit()
                )
            )
        }
        return converter
    }

    /**
     * Property form of [getDistanceUnit], as Kotlin callers read it.
     */
    val distanceUnit: DistanceUnit
        /**
         * JvmName renames the getter, which would otherwise compile to getDistanceUnit() and clash
         * with the function below on the JVM.
         */
        @JvmName("distanceUnitValue") get() = getDistanceUnit()

    /**
     * Metric is the default: a null or unrecognized measurement preference falls to the else
     * branch and returns kilometres. The speed, temperature, fuel efficiency and volume getters
     * follow the same rule.
     */
    fun getDistanceUnit(): DistanceUnit {
        when (getMeasurementUnit()) {
            MeasurementUnit.METRIC -> return DISTANCE_METRIC
            MeasurementUnit.IMPERIAL_US -> return DISTANCE_IMPERIAL
            else -> {}
        }
        return DISTANCE_METRIC
    }

    /**
     * Property form of [getRpmUnitName], as Kotlin callers read it.
     */
    val rpmUnitName: String
        @JvmName("rpmUnitNameValue") get() = getRpmUnitName()

    fun getRpmUnitName(): String {
        return context.getString(R.string.rpm)
    }

    /**
     * Property form of [getSpeedUnit], as Kotlin callers read it.
     */
    val speedUnit: SpeedUnit
        @JvmName("speedUnitValue") get() = getSpeedUnit()

    fun getSpeedUnit(): SpeedUnit {
        when (getMeasurementUnit()) {
            MeasurementUnit.METRIC -> return SPEED_METRIC
            MeasurementUnit.IMPERIAL_US -> return SPEED_IMPERIAL
            else -> {}
        }
        return SPEED_METRIC
    }

    fun getTemperatureUnit(): TemperatureUnit {
        when (getMeasurementUnit()) {
            MeasurementUnit.METRIC -> return TemperatureUnit.TEMPERATURE_CELSIUS
            MeasurementUnit.IMPERIAL_US -> return TemperatureUnit.TEMPERATURE_FAHRENHEIT
            else -> {}
        }
        return TemperatureUnit.TEMPERATURE_CELSIUS
    }

    /**
     * Property form of [getFuelEfficiencyUnit], as Kotlin callers read it.
     */
    val fuelEfficiencyUnit: FuelEfficiencyUnit
        @JvmName("fuelEfficiencyUnitValue") get() = getFuelEfficiencyUnit()

    fun getFuelEfficiencyUnit(): FuelEfficiencyUnit {
        when (getMeasurementUnit()) {
            MeasurementUnit.METRIC -> return FUEL_EFFICIENCY_METRIC
            MeasurementUnit.IMPERIAL_US -> return FUEL_EFFICIENCY_IMPERIAL_US
            else -> {}
        }
        return FUEL_EFFICIENCY_METRIC
    }

    /**
     * Voltage does not depend on the preference, so voltage converters always target volts.
     */
    fun getVoltageUnit(): VoltageUnit {
        return VoltageUnit.VOLTS
    }

    fun getVolumeUnit(): VolumeUnit {
        when (getMeasurementUnit()) {
            MeasurementUnit.METRIC -> return VolumeUnit.LITERS
            MeasurementUnit.IMPERIAL_US -> return VolumeUnit.GALLONS
            else -> {}
        }
        return VolumeUnit.LITERS
    }

    /**
     * Clearing drops every converter; the next getConverter call for each unit rebuilds it against
     * the target then in effect.
     */
    fun invalidateCache() {
        cache.clear()
    }

    private fun getCachedConverter(baseUnit: Any): UnitConverter? {
        val reference = cache[baseUnit]
        return reference?.get()
    }

    /**
     * A SoftReference lets the garbage collector reclaim converters under memory pressure;
     * getCachedConverter then returns null and the converter is rebuilt.
     */
    private fun cache(key: Any, converter: UnitConverter): UnitConverter {
        val reference = SoftReference(converter)
        cache[key] = reference
        return converter
    }

    private fun getMeasurementUnit(): MeasurementUnit? {
        // fromKey may yield null, which each unit getter treats as metric.
        val measurementUnit = Preference.MEASUREMENT_UNIT.getValue(context)
        return MeasurementUnit.fromKey(measurementUnit)
    }

    companion object {

        private val DISTANCE_IMPERIAL = DistanceUnit.MILES
        private val DISTANCE_METRIC = DistanceUnit.KILOMETERS
        private val FUEL_EFFICIENCY_IMPERIAL_US =
            FuelEfficiencyUnit.MPG
        private val FUEL_EFFICIENCY_METRIC =
            FuelEfficiencyUnit.KMPL

        private val SPEED_IMPERIAL = SpeedUnit.MILES_PER_HOUR
        private val SPEED_METRIC = SpeedUnit.KILOMETERS_PER_HOUR
        private val TAG = UnitConversionManager::class.java.simpleName

        /**
         * Uses integer arithmetic, so division truncates before Math.round: 21 °C gives 189 / 5 =
         * 37, then 69 °F, and 100 °F gives 68 * 5 / 9 = 37 °C. Any other unit pair returns the
         * value unchanged.
         */
        fun convertTemperature(
            sourceUnit: TemperatureUnit,
            resultUnit: TemperatureUnit,
            value: Int
        ): Int {
            var temp = value

            if (sourceUnit === TemperatureUnit.TEMPERATURE_CELSIUS && resultUnit === TemperatureUnit.TEMPERATURE_FAHRENHEIT) {
                temp = temp * 9 / 5 + 32
            } else if (sourceUnit === TemperatureUnit.TEMPERATURE_FAHRENHEIT && resultUnit === TemperatureUnit.TEMPERATURE_CELSIUS) {
                temp -= 32
                temp = temp * 5 / 9
            }
            return Math.round(temp.toFloat())
        }
    }
}
