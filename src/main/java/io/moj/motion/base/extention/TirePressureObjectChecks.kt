package io.moj.motion.base.extention

import io.moj.java.sdk.model.TirePressureObject

/**
 * Call forms of the tire pressure checks of [TirePressureObject] (see TirePressureObjectExtensions):
 * true when any tire is Alert (very low), Low, or its sensor reports a Fault.
 */
fun TirePressureObject?.isTirePressureVeryLow(): Boolean = this.isTirePressureVeryLow

fun TirePressureObject?.isTirePressureLow(): Boolean = this.isTirePressureLow

fun TirePressureObject?.isTirePressureSensorError(): Boolean = this.isTirePressureSensorError
