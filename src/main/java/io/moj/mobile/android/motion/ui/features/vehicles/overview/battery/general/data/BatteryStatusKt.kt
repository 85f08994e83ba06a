/*
 * Converts an SDK battery reading into a display BatteryStatus. Both the average and current
 * voltages are converted to volts and rounded up to the given pattern. An icon color attribute is
 * then picked from the connection state and the risk severity.
 */
@file:JvmName("BatteryStatusKt")

package io.moj.mobile.android.motion.ui.features.vehicles.overview.battery.general.data

import io.moj.java.sdk.model.enums.RiskSeverity
import io.moj.java.sdk.model.enums.VoltageUnit
import io.moj.java.sdk.model.values.Battery
import io.moj.mobile.android.motion.R

import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

fun Battery.toBatteryStatus(avgVoltage: Float, isUnpluggedOrOffline: Boolean, pattern: String = "#.#", decimalSeparator: Char = '.', modifyVoltage: Boolean = true): BatteryStatus {
    // Converts from the reading's own unit to volts; both voltages pass through it.
    val unitConverterToVolts = voltageUnit.convertTo(VoltageUnit.VOLTS)
    val formatSymbols: DecimalFormatSymbols = DecimalFormatSymbols(Locale.getDefault()).also {
        it.decimalSeparator = decimalSeparator
    }
    val df = DecimalFormat(pattern, formatSymbols).apply {
        // CEILING rounds up, so 12.34 V with "#.#" formats as "12.4" and parses back as 12.4f.
        roundingMode = RoundingMode.CEILING
    }

    // Float.MIN_VALUE marks a missing voltage
    val convertedAvgVoltage = if (!modifyVoltage) Float.MIN_VALUE
    else df.format(unitConverterToVolts.convert(avgVoltage).toBigDecimal()).toFloat()

    // A null or marker current value stays Float.MIN_VALUE and is never converted.
    val convertedCurrentVoltage = if(value != null && value != Float.MIN_VALUE) df.format(unitConverterToVolts.convert(value!!).toBigDecimal()).toFloat() else Float.MIN_VALUE

    // A missing current voltage or an unplugged or offline device overrides severity, and null or
    // unlisted severities get status five.
    val iconColorFilter = if (convertedCurrentVoltage == Float.MIN_VALUE
        || isUnpluggedOrOffline) {
        R.attr.dashboardStatusFourColor
    } else {
        when (this.riskSeverity) {
            RiskSeverity.HIGH, RiskSeverity.CRITICAL -> R.attr.dashboardStatusThreeColor
            RiskSeverity.MEDIUM, RiskSeverity.LOW -> R.attr.dashboardStatusTwoColor
            else -> R.attr.dashboardStatusFiveColor
        }
    }
    return BatteryStatus(convertedAvgVoltage, convertedCurrentVoltage, VoltageUnit.VOLTS, timestamp, iconColorFilter, riskSeverity)
}
