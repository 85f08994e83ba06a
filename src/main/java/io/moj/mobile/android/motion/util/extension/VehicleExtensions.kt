/*
 * Derives dashboard flags and display strings from a vehicle's maintenance warnings, brake fluid
 * and next-service value, plus a short street form of an address. Each check returns false when a
 * nested value is missing.
 */
package io.moj.mobile.android.motion.util.extension

import android.content.Context
import io.moj.java.sdk.model.Vehicle
import io.moj.java.sdk.model.values.Address
import io.moj.mobile.android.motion.R
import io.moj.mobile.module.utility.android.common.TimeUtils
import io.moj.motion.base.util.VehicleUtils

fun Vehicle.hasBatteryAlert(): Boolean {
    return predictiveMaintenance?.batteryPredictiveWarning?.isWarning ?: false
}

fun Vehicle.hasAirFilterAlert(): Boolean {
    return predictiveMaintenance?.airFilterPredictiveWarning?.isWarning ?: false
}

fun Vehicle.hasBrakeFluidWarning(): Boolean {
    return brakeFluid?.hasWarning() ?: false
}

/**
 * A null relative-time result becomes an empty string.
 */
fun Vehicle.getFormattedBatteryAlertTimestamp(context: Context): String {
    return TimeUtils.getRelativeTimeSpanString(
        context,
        io.moj.java.sdk.utils.TimeUtils.convertTimestampToMillis(
            predictiveMaintenance?.batteryPredictiveWarning?.timestamp
        )
    ).orEmpty()
}

fun Vehicle.getFormattedAirFilterAlertTimestamp(context: Context): String {
    return TimeUtils.getRelativeTimeSpanString(
        context,
        io.moj.java.sdk.utils.TimeUtils.convertTimestampToMillis(
            predictiveMaintenance?.airFilterPredictiveWarning?.timestamp
        )
    ).orEmpty()
}

fun Address.getShortAddress(): String? {
    // Without a road there is nothing to shorten, so the full formatted address, possibly null, is
    // returned.
    if (road.isNullOrEmpty()) {
        return formattedAddress
    }

    val address = StringBuilder()

    // Example: house number 12 and road Main St give "12 Main St".
    houseNumber?.let {
        address.append(it).append(" ")
    }

    road?.let {
        address.append(it)
    }

    return address.toString()
}

fun Address.getBrandedDashboardAddress(context: Context): String? {
    return if (context.getBoolean(R.bool.vehicle_image_enabled)) getShortAddress() else formattedAddress
}

/**
 * A negative converted value means the service point has been passed.
 */
fun Vehicle.hasPastDueService() = nextService?.let { VehicleUtils.getConvertedNextServiceValue(it) < 0 } ?: false

fun Vehicle.hasUpcomingService() = nextService?.let {
    val upcomingServiceValue = VehicleUtils.getUpcomingServiceMileageLimitValue()
    val convertedNextServiceValue = VehicleUtils.getConvertedNextServiceValue(it)
    // With a limit of 500, 300 is upcoming, 600 is not, and -1 counts as past due instead.
    convertedNextServiceValue >= 0 && upcomingServiceValue >= convertedNextServiceValue
} ?: false
