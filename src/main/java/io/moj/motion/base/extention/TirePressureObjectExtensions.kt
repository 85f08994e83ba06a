/*
 * Derives three tire pressure flags from a TirePressureObject by comparing each of six per-tire
 * status strings with the name of a TirePressureStatus.Status constant. A null object yields false
 * for every flag, and isLowOrVeryLow combines the Low and Alert checks.
 */
package io.moj.motion.base.extention

import io.moj.java.sdk.model.TirePressureObject
import io.moj.java.sdk.model.values.TirePressureStatus

val TirePressureObject?.isTirePressureLow: Boolean
    get() = this?.let {
        // True as soon as any one of the six tire fields exactly equals the Low name; the || chain
        // stops at the first match, and a null field simply does not match.
        it.lftpSt == TirePressureStatus.Status.Low.name ||
                it.lrotpSt == TirePressureStatus.Status.Low.name ||
                it.lrtpSt == TirePressureStatus.Status.Low.name ||
                it.rftpSt == TirePressureStatus.Status.Low.name ||
                it.rrotpSt == TirePressureStatus.Status.Low.name ||
                it.rrtpSt == TirePressureStatus.Status.Low.name
    } ?: false

val TirePressureObject?.isTirePressureVeryLow: Boolean
    get() = this?.let {
        it.lftpSt == TirePressureStatus.Status.Alert.name ||
                it.lrotpSt == TirePressureStatus.Status.Alert.name ||
                it.lrtpSt == TirePressureStatus.Status.Alert.name ||
                it.rftpSt == TirePressureStatus.Status.Alert.name ||
                it.rrotpSt == TirePressureStatus.Status.Alert.name ||
                it.rrtpSt == TirePressureStatus.Status.Alert.name
    } ?: false

val TirePressureObject?.isTirePressureSensorError: Boolean
    get() = this?.let {
        it.lftpSt == TirePressureStatus.Status.Fault.name ||
                it.lrotpSt == TirePressureStatus.Status.Fault.name ||
                it.lrtpSt == TirePressureStatus.Status.Fault.name ||
                it.rftpSt == TirePressureStatus.Status.Fault.name ||
                it.rrotpSt == TirePressureStatus.Status.Fault.name ||
                it.rrtpSt == TirePressureStatus.Status.Fault.name
    } ?: false

/**
 * Evaluates the Low getter first, so an object with one tire Low and another Alert is already true
 * from that check alone.
 */
val TirePressureObject?.isLowOrVeryLow: Boolean
    get() = isTirePressureLow || isTirePressureVeryLow
