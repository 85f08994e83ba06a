package io.moj.mobile.android.motion.ui.features.vehicles.repairShops.details

import java.text.DateFormat
import java.text.DecimalFormat
import java.util.Date
import java.util.TimeZone

/**
 * Distances with at most one decimal, e.g. 2.46 as "2.5".
 */
internal fun createDistanceFormat(): DecimalFormat = DecimalFormat("#.#")

/**
 * Opening times as a short time of day in the device locale. The shop's times are times of day,
 * so they are shown in UTC, the zone they are read in.
 */
internal fun createTimeFormat(): DateFormat =
    DateFormat.getTimeInstance(DateFormat.SHORT).apply { timeZone = TimeZone.getTimeZone("UTC") }

/**
 * This time written with [format].
 */
internal fun Date.format(format: DateFormat): String = format.format(this)
