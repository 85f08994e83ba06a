/*
 * Reads predictive maintenance and brake fluid warnings from a Vehicle and formats warning
 * timestamps as relative time text, defaulting to false or an empty string where data is missing.
 */
package io.moj.motion.base.extention

import android.content.Context

import io.moj.java.sdk.model.Vehicle
import io.moj.mobile.module.utility.android.common.TimeUtils

/**
 * Any null link in the chain, from predictiveMaintenance to the warning itself, gives false rather
 * than throwing.
 */
fun Vehicle.hasBatteryAlert(): Boolean =
    predictiveMaintenance?.batteryPredictiveWarning?.isWarning() ?: false

fun Vehicle.hasAirFilterAlert(): Boolean =
    predictiveMaintenance?.airFilterPredictiveWarning?.isWarning() ?: false

fun Vehicle.hasBrakeFluidWarning(): Boolean =
    brakeFluid?.hasWarning() ?: false

fun Vehicle.getFormattedBatteryAlertTimestamp(context: Context): String {
    // The SDK TimeUtils is written out in full because the imported name refers to the mobile
    // utility class; its millisecond result is passed on, and a null string becomes empty.
    return TimeUtils.getRelativeTimeSpanString(
        context,
        io.moj.java.sdk.utils.TimeUtils.convertTimestampToMillis(predictiveMaintenance?.batteryPredictiveWarning?.timestamp)
    ) ?: ""
}

fun Vehicle.getFormattedAirFilterAlertTimestamp(context: Context): String {
    return TimeUtils.getRelativeTimeSpanString(
        context,
        io.moj.java.sdk.utils.TimeUtils.convertTimestampToMillis(predictiveMaintenance?.airFilterPredictiveWarning?.timestamp)
    ) ?: ""
}
