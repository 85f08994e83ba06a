/*
 * Reads the same low, very low and sensor fault conditions, plus an Unknown state, from a
 * TirePressure whose per-tire statuses are objects exposing a statusVal enum. Each flag first
 * needs a non-null receiver and tirePressureWarning equal to true, then checks six tire positions
 * against one Status constant. isLowOrVeryLow is built from the Low and Alert flags.
 */
package io.moj.motion.base.extention

import io.moj.java.sdk.model.values.TirePressure
import io.moj.java.sdk.model.values.TirePressureStatus

/**
 * Comparing tirePressureWarning with true treats both null and false as no warning, so with the
 * warning off a tire marked Low still gives false; with the warning on and the left front tire
 * Low, the result is true.
 */
val TirePressure?.isTirePressureLow: Boolean
    get() = this != null && tirePressureWarning == true && (
            leftFrontTirePressureStatus?.statusVal == TirePressureStatus.Status.Low ||
                    leftRearTirePressureStatus?.statusVal == TirePressureStatus.Status.Low ||
                    leftRearOuterTirePressureStatus?.statusVal == TirePressureStatus.Status.Low ||
                    rightFrontTirePressureStatus?.statusVal == TirePressureStatus.Status.Low ||
                    rightRearTirePressureStatus?.statusVal == TirePressureStatus.Status.Low ||
                    rightRearOuterTirePressureStatus?.statusVal == TirePressureStatus.Status.Low
            )

val TirePressure?.isTirePressureVeryLow: Boolean
    get() = this != null && tirePressureWarning == true && (
            leftFrontTirePressureStatus?.statusVal == TirePressureStatus.Status.Alert ||
                    leftRearTirePressureStatus?.statusVal == TirePressureStatus.Status.Alert ||
                    leftRearOuterTirePressureStatus?.statusVal == TirePressureStatus.Status.Alert ||
                    rightFrontTirePressureStatus?.statusVal == TirePressureStatus.Status.Alert ||
                    rightRearTirePressureStatus?.statusVal == TirePressureStatus.Status.Alert ||
                    rightRearOuterTirePressureStatus?.statusVal == TirePressureStatus.Status.Alert
            )

val TirePressure?.isTirePressureSensorError: Boolean
    get() = this != null && tirePressureWarning == true && (
            leftFrontTirePressureStatus?.statusVal == TirePressureStatus.Status.Fault ||
                    leftRearTirePressureStatus?.statusVal == TirePressureStatus.Status.Fault ||
                    leftRearOuterTirePressureStatus?.statusVal == TirePressureStatus.Status.Fault ||
                    rightFrontTirePressureStatus?.statusVal == TirePressureStatus.Status.Fault ||
                    rightRearTirePressureStatus?.statusVal == TirePressureStatus.Status.Fault ||
                    rightRearOuterTirePressureStatus?.statusVal == TirePressureStatus.Status.Fault
            )

/**
 * Flags a tire whose parsed status is Unknown, under the same warning gate as the other checks.
 */
val TirePressure?.isTirePressureIssue: Boolean
    get() = this != null && tirePressureWarning == true && (
            leftFrontTirePressureStatus?.statusVal == TirePressureStatus.Status.Unknown ||
                    leftRearTirePressureStatus?.statusVal == TirePressureStatus.Status.Unknown ||
                    leftRearOuterTirePressureStatus?.statusVal == TirePressureStatus.Status.Unknown ||
                    rightFrontTirePressureStatus?.statusVal == TirePressureStatus.Status.Unknown ||
                    rightRearTirePressureStatus?.statusVal == TirePressureStatus.Status.Unknown ||
                    rightRearOuterTirePressureStatus?.statusVal == TirePressureStatus.Status.Unknown
            )

/**
 * Unlike the TirePressureObject version, both parts require the warning flag, so this is false
 * whenever tirePressureWarning is not true.
 */
val TirePressure?.isLowOrVeryLow: Boolean
    get() = isTirePressureLow || isTirePressureVeryLow
