package io.moj.mobile.android.motion.util

import io.moj.java.sdk.model.Vehicle
import io.moj.java.sdk.model.values.DiagnosticCode

/**
 * The vehicle's own diagnostic trouble codes, without the codes the app builds from other
 * readings (oil, air filter, brake fluid, tire pressure), which are marked as extra codes.
 */
fun getNormalDTCs(vehicle: Vehicle?): List<DiagnosticCode>? =
    vehicle?.diagnosticCodes?.filter { it.isExtraCode != true }
