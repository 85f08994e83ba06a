/*
 * Turns a Trip into display values: a distance converted through UnitConversionManager, taken from
 * the trip's distance or else from the odometer difference, an average speed built on it,
 * formatted times and addresses, and tag checks. A separate function labels a duration for speed
 * violation groups.
 */
package io.moj.motion.base.util

import android.content.Context
import android.text.format.DateUtils
import io.moj.java.sdk.model.Trip
import io.moj.mobile.android.motion.util.LocationUtils
import io.moj.motion.base.R
import org.joda.time.DateTime
import kotlin.math.floor
import kotlin.math.roundToInt

val Trip.hasBusinessTag : Boolean
    get() = tags?.contains("business") ?: false

fun Trip.getConvertedDistance(unitManager: UnitConversionManager): Float {
    // Only use the trip payload distance if a value and its unit are both specified.
    // Otherwise, it can be incorrectly converted.
    var result = 0.0f
    distance?.run {
        // The distance is kept if either its base pair or its value pair is complete; only when
        // both are incomplete does return@run leave the block and fall through to the odometers.
        if (baseValue == null || baseDistanceUnit == null) {
            if (value == null || distanceUnit == null) {
                return@run
            }
        }
        result = unitManager.convert(this)
        return result
    }
    // As a fallback, both odometer readings need a base value and unit, or 0 is returned; each
    // reading is converted before subtracting, so 1500 km minus 1450 km yields 50 under the metric
    // preference.
    endOdometer?.run end@{
        startOdometer?.run {
            if (baseValue == null || baseDistanceUnit == null) {
                return result
            } else if (this@end.baseValue == null || this@end.baseDistanceUnit == null) {
                return result
            }
            result = unitManager.convert(this@end)
            result -= unitManager.convert(this)
        }
    }
    return result
}

fun Trip.getAverageSpeed(unitManager: UnitConversionManager): Float {
    val distance = getConvertedDistance(unitManager)
    if (distance == 0f) return 0f
    val duration = duration
    // The duration is treated as milliseconds divided by HOUR_IN_MILLIS, so 30 km over 1,800,000
    // ms gives 30 / 0.5 = 60; a null duration gives 0.
    return duration?.run {
        distance / (toFloat() / DateUtils.HOUR_IN_MILLIS)
    }
        ?: 0f
}

fun Trip.format(context: Context): FormattedTrip {
    // Only the day of year is compared, so the date is shown only when start and end fall on
    // different days of the year.
    val startDay = DateTime(startTimestamp).dayOfYear()
    val endDay = DateTime(endTimestamp).dayOfYear()
    val dateFormatFlags =
        if (startDay == endDay) DateUtils.FORMAT_SHOW_TIME else DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME
    val startTimeString =
        DateUtils.formatDateTime(context, startTimestamp, dateFormatFlags)
    val endTimeString =
        DateUtils.formatDateTime(context, endTimestamp, dateFormatFlags)
    val unknownAddress = context.getString(R.string.trip_details_unknown_address)
    val startAddressString = LocationUtils.formatAddress(
        startLocation
    ) ?: unknownAddress
    val endAddressString =
        LocationUtils.formatAddress(endLocation) ?: unknownAddress
    return FormattedTrip(startAddressString, endAddressString, startTimeString, endTimeString)
}

fun Trip.hasTag(tag: String): Boolean {
    if (tags?.contains(tag) == true)
        return true
    return false
}

fun Trip.hasAnyTag(tags: List<String>): Boolean {
    for (tag in tags)
        if (this.tags?.contains(tag) == true)
            return true
    return false
}

fun formatEventDurationForSpeedViolationInfractionGroup(preciseDuration: Float): String {
    return when {
        preciseDuration == 0f -> {
            "0"
        }
        preciseDuration < 1 -> {
            "< 1"
        }
        else -> {
            // For example, 2.7 floors to 2 and prints "2+"; negative values land in the "< 1"
            // branch.
            val moreThanInt = floor(preciseDuration).roundToInt()
            return "${moreThanInt}+"
        }
    }
}
