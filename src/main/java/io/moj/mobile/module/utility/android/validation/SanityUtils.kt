package io.moj.mobile.module.utility.android.validation

import io.moj.java.sdk.model.enums.DistanceUnit
import io.moj.java.sdk.model.enums.FuelEfficiencyUnit
import io.moj.java.sdk.model.enums.SpeedUnit
import io.moj.java.sdk.model.enums.VoltageUnit
import io.moj.java.sdk.model.enums.VolumeUnit
import io.moj.java.sdk.model.values.Distance
import io.moj.java.sdk.model.values.FuelEfficiency
import io.moj.java.sdk.model.values.FuelLevel
import io.moj.java.sdk.model.values.Rpm
import io.moj.java.sdk.model.values.Speed
import io.moj.java.sdk.model.values.Voltage
import io.moj.java.sdk.model.values.Volume

/**
 * Null safe reads of the SDK's nullable values.
 *
 * For measurements that carry both a base pair (baseValue and its base unit) and a plain pair
 * (value and its unit), getValue and getUnit take the base pair when both of its halves are set,
 * and the plain pair otherwise. Both use the same rule, so the value and unit they return always
 * belong together.
 */
object SanityUtils {

    fun isNull(obj: Any?): Boolean = obj == null

    /**
     * A null flag counts as false.
     */
    fun isTrue(value: Boolean?): Boolean = value == true

    /**
     * A null collection counts as empty.
     */
    fun isEmpty(collection: Collection<*>?): Boolean = collection == null || collection.isEmpty()

    /**
     * True when the reading is missing, or carries neither a base value nor a value.
     */
    fun isMeasurementNull(rpm: Rpm?): Boolean = rpm == null || (rpm.baseValue == null && rpm.value == null)

    /**
     * A null number counts as 0.
     */
    fun getValue(value: Int?): Int = value ?: 0

    /**
     * A null number counts as 0.
     */
    fun getValue(value: Float?): Float = value ?: 0f

    fun getValue(fuelLevel: FuelLevel?): Float? = fuelLevel?.value

    fun getValue(voltage: Voltage?): Float? = voltage?.value

    fun getUnit(voltage: Voltage?): VoltageUnit? = voltage?.voltageUnit

    fun getValue(speed: Speed?): Float? = when {
        speed == null -> null
        hasBase(speed.baseValue, speed.baseSpeedUnit) -> speed.baseValue
        else -> speed.value
    }

    fun getUnit(speed: Speed?): SpeedUnit? = when {
        speed == null -> null
        hasBase(speed.baseValue, speed.baseSpeedUnit) -> speed.baseSpeedUnit
        else -> speed.speedUnit
    }

    fun getValue(distance: Distance?): Float? = when {
        distance == null -> null
        hasBase(distance.baseValue, distance.baseDistanceUnit) -> distance.baseValue
        else -> distance.value
    }

    fun getUnit(distance: Distance?): DistanceUnit? = when {
        distance == null -> null
        hasBase(distance.baseValue, distance.baseDistanceUnit) -> distance.baseDistanceUnit
        else -> distance.distanceUnit
    }

    fun getValue(fuelEfficiency: FuelEfficiency?): Float? = when {
        fuelEfficiency == null -> null
        hasBase(fuelEfficiency.baseValue, fuelEfficiency.baseFuelEfficiencyUnit) -> fuelEfficiency.baseValue
        else -> fuelEfficiency.value
    }

    fun getUnit(fuelEfficiency: FuelEfficiency?): FuelEfficiencyUnit? = when {
        fuelEfficiency == null -> null
        hasBase(fuelEfficiency.baseValue, fuelEfficiency.baseFuelEfficiencyUnit) -> fuelEfficiency.baseFuelEfficiencyUnit
        else -> fuelEfficiency.fuelEfficiencyUnit
    }

    fun getValue(volume: Volume?): Float? = when {
        volume == null -> null
        hasBase(volume.baseValue, volume.baseVolumeUnit) -> volume.baseValue
        else -> volume.value
    }

    fun getUnit(volume: Volume?): VolumeUnit? = when {
        volume == null -> null
        hasBase(volume.baseValue, volume.baseVolumeUnit) -> volume.baseVolumeUnit
        else -> volume.volumeUnit
    }

    // The base pair is used only when it is complete; half a pair could be converted wrongly.
    private fun hasBase(baseValue: Float?, baseUnit: Any?): Boolean = baseValue != null && baseUnit != null
}
