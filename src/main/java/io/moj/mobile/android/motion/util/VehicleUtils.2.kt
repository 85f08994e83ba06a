package io.moj.mobile.android.motion.util

import android.content.Context
import io.moj.java.sdk.model.Vehicle
import io.moj.java.sdk.model.enums.RiskSeverity
import io.moj.java.sdk.model.values.DiagnosticCode
import io.moj.java.sdk.model.values.FuelLevel
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.home.contextualcard.card.OilWarningType
import io.moj.mobile.android.motion.util.extension.hasHighWarning
import io.moj.mobile.android.motion.util.extension.hasLowWarning
import io.moj.mobile.android.motion.util.extension.hasPressureWarning
import io.moj.mobile.android.motion.util.extension.hasVeryLowWarning
import io.moj.mobile.android.motion.util.extension.hasAirFilterAlert
import io.moj.mobile.android.motion.util.extension.hasBrakeFluidWarning
import io.moj.mobile.android.motion.util.extension.isTirePressureIssue
import io.moj.mobile.android.motion.util.extension.isTirePressureLow
import io.moj.mobile.android.motion.util.extension.isTirePressureSensorError
import io.moj.mobile.android.motion.util.extension.isTirePressureVeryLow
import io.moj.mobile.module.utility.android.validation.SanityUtils
import io.moj.motion.base.util.VehicleUtils

/**
 * A null reading maps to statusFourColor. Readings outside the two listed ranges, including
 * negative ones, get statusOnColor.
 */
fun FuelLevel.detectLevelColor(): Int {
    val fuelLevel = SanityUtils.getValue(this)

    return when {
        fuelLevel == null -> R.attr.statusFourColor
        fuelLevel in 0.0..24.9 -> R.attr.statusThreeColor
        fuelLevel in 25.0..49.9 -> R.attr.statusTwoColor
        else -> R.attr.statusOnColor
    }
}

/**
 * A null or empty list gives statusTwoColor, because `any` on null yields null, which is not `==
 * true`.
 */
fun List<DiagnosticCode>?.detectLevelColor(): Int {
    val haveHighDtc = this?.any { it.severity == RiskSeverity.HIGH || it.severity == RiskSeverity.CRITICAL } == true

    return if (haveHighDtc) R.attr.statusThreeColor else R.attr.statusTwoColor
}

/**
 * Merges the vehicle's own codes with codes built from oil, air filter, brake fluid and tire
 * readings, then writes the result back to diagnosticCodes.
 */
fun Vehicle.collectDTCs(context: Context) {
    val listOfDTC = mutableListOf<DiagnosticCode>()

    // The vehicle's own codes go in first, so they win over a built code with the same code and
    // timestamp when duplicates are removed below.
    this.diagnosticCodes?.let { listOfDTC.addAll(it) }

    // Very low is checked before low and high, so at most one oil-level code is added.
    engineOil?.let { oil ->
        when {
            oil.hasVeryLowWarning() -> OilWarningType.LEVEL_VERY_LOW
            oil.hasLowWarning() -> OilWarningType.LEVEL_LOW
            oil.hasHighWarning() -> OilWarningType.LEVEL_HIGH
            else -> null
        }?.apply {
            DiagnosticCode().apply {
                code = context.getString(R.string.vehicle_timeline_type_oil_level)
                description = context.getString(
                    R.string.vehicle_overview_dtc_oil_and_pressure_alert,
                    VehicleUtils.normalizeVehicleName(context, this@collectDTCs),
                    context.getString(keyResId)
                )
                instructions = key
                severity = RiskSeverity.HIGH
                timestamp = engineOil?.timestamp
                ignored = false
                isExtraCode = true
            }.also { listOfDTC.add(it) }
        }
    }

    // A null result counts as no alert.
    if (this.hasAirFilterAlert() == true) {
        DiagnosticCode().apply {
            code = context.getString(R.string.vehicle_timeline_type_air_filter_message)
            description = context.getString(R.string.vehicle_timeline_type_air_filter_dtc_description)
            instructions = context.getString(R.string.vehicle_timeline_type_air_filter_dtc_instructions)
            severity = RiskSeverity.MEDIUM
            timestamp = engineOil?.timestamp
            ignored = false
            isExtraCode = true
        }.also { listOfDTC.add(it) }
    }

    if (this.hasBrakeFluidWarning() == true) {
        DiagnosticCode().apply {
            code = context.getString(R.string.vehicle_timeline_type_brake_fluid_level_screen_title)
            description = context.getString(
                R.string.vehicle_health_type_brake_fluid_card_message,
                VehicleUtils.normalizeVehicleName(context, this@collectDTCs)
            )
            timestamp = brakeFluid.timestamp
            severity = RiskSeverity.MEDIUM
            ignored = false
            isExtraCode = true
        }.also { listOfDTC.add(it) }
    }

    // This is separate from the oil-level check, so a level code and a pressure code can both be
    // added.
    engineOil?.takeIf { it.hasPressureWarning() }?.let {
        DiagnosticCode().apply {
            code = context.getString(R.string.vehicle_timeline_type_oil_pressure)
            description = context.getString(
                R.string.vehicle_overview_dtc_oil_and_pressure_alert,
                VehicleUtils.normalizeVehicleName(context, this@collectDTCs),
                context.getString(OilWarningType.PRESSURE_LOW.keyResId)
            )
            instructions = OilWarningType.PRESSURE_LOW.key
            severity = RiskSeverity.HIGH
            timestamp = engineOil?.timestamp
            ignored = false
            isExtraCode = true
        }.also { listOfDTC.add(it) }
    }

    this.tirePressure?.let { pressures ->
        when {
            pressures.isTirePressureVeryLow() -> DiagnosticCode().apply {
                code = context.getString(R.string.vehicle_dtc_tire_pressure_very_low)
                description = context.getString(R.string.vehicle_dtc_tire_pressure_very_low_instructions)
                instructions = context.getString(R.string.vehicle_dtc_tire_pressure_very_low)
                severity = RiskSeverity.HIGH
                timestamp = pressures.timestamp
                ignored = false
                isExtraCode = true
            }.also { listOfDTC.add(it) }
            pressures.isTirePressureLow() -> DiagnosticCode().apply {
                code = context.getString(R.string.vehicle_dtc_tire_pressure_low)
                description = context.getString(R.string.vehicle_dtc_tire_pressure_low_instructions)
                instructions = context.getString(R.string.vehicle_dtc_tire_pressure_low)
                severity = RiskSeverity.MEDIUM
                timestamp = pressures.timestamp
                ignored = false
                isExtraCode = true
            }.also { listOfDTC.add(it) }
            pressures.isTirePressureSensorError() -> DiagnosticCode().apply {
                code = context.getString(R.string.vehicle_dtc_tire_pressure_sensor_error)
                description = context.getString(R.string.vehicle_dtc_tire_pressure_sensor_error_instructions)
                instructions = context.getString(R.string.vehicle_dtc_tire_pressure_sensor_error)
                severity = RiskSeverity.MEDIUM
                timestamp = pressures.timestamp
                ignored = false
                isExtraCode = true
            }.also { listOfDTC.add(it) }
            pressures.isTirePressureIssue() -> DiagnosticCode().apply {
                code = context.getString(R.string.vehicle_dtc_tire_pressure_issue)
                description = context.getString(R.string.vehicle_dtc_tire_pressure_issue_instructions)
                instructions = context.getString(R.string.vehicle_dtc_tire_pressure_issue)
                severity = RiskSeverity.MEDIUM
                timestamp = pressures.timestamp
                ignored = false
                isExtraCode = true
            }.also { listOfDTC.add(it) }
        }
    }

    // With nothing collected, diagnosticCodes is left as it was, whether null or empty.
    if (listOfDTC.isNotEmpty()) {
        // Dedup codes by code and timestamp
        val seen = HashSet<Pair<String?, Any?>>()
        val result = mutableListOf<DiagnosticCode>()

        // Keeps the first code for each (code, timestamp) pair and keeps list order. Running this
        // again on an updated vehicle does not grow the list while code strings and timestamps
        // stay the same.
        listOfDTC.forEach {
            if (seen.add(Pair(it.code, it.timestamp))) {
                result.add(it)
            }
        }

        this.diagnosticCodes = result.toTypedArray()
    }
}

/**
 * A code whose isExtraCode is null is in neither specialDTCs nor normalDTCs.
 */
val Vehicle.specialDTCs: List<DiagnosticCode>?
    get() = this.diagnosticCodes?.filter { it.isExtraCode == true }

val Vehicle.normalDTCs: List<DiagnosticCode>?
    get() = this.diagnosticCodes?.filter { it.isExtraCode == false }
