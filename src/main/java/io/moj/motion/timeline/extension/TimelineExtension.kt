package io.moj.motion.timeline.extension

import android.util.Log
import io.moj.java.sdk.utils.TimeUtils
import io.moj.motion.data.cache.timeline.TimelineItem
import io.moj.motion.data.cache.timeline.TimelineType
import org.joda.time.DateTime
import org.joda.time.format.PeriodFormatterBuilder

/**
 * Gets the timestamp of when the trip's ignition was likely to have turned on.
 */
fun TimelineItem.getTripStartTimestamp(): Long {
    // Only completed trips track duration.
    if (type == TimelineType.TRIP_COMPLETED) {
        // A null or zero start time means there is nothing to count back from, so the result stays
        // 0.
        val startTimestampMillis = TimeUtils.convertTimestampToMillis(this.startTime)
        if (startTimestampMillis != null && startTimestampMillis != 0L) {
            // Trip duration is expected to come in this format: "00d 00:01:08.432"
            val rawDuration = this.result?.duration

            if (rawDuration != null) {
                var periodFormatString = rawDuration

                // Strip anything before the "d".
                val indexOfLastD = periodFormatString.indexOf("d")
                // Drops the day count and everything before it, so days never add to the
                // subtracted duration.
                if (indexOfLastD != -1) {
                    periodFormatString = periodFormatString.substring(indexOfLastD + 1).trim()
                }
                // Cuts off the fractional seconds, so milliseconds are ignored.
                val indexOfPeriod = periodFormatString.indexOf(".")
                if (indexOfPeriod != -1) {
                    periodFormatString = periodFormatString.substring(0, indexOfPeriod)
                }
                // Expect a format of _H:mm:ss after striping the stuff before and after.
                val periodFormatter = PeriodFormatterBuilder().appendHours().appendSuffix(":")
                    .appendMinutes().appendSuffix(":").appendSeconds().toFormatter()

                try {
                    // Throws IllegalArgumentException when the text doesn't match
                    // hours:minutes:seconds; that is caught below.
                    val period = periodFormatter.parsePeriod(periodFormatString)
                    if (period != null) {
                        // For example, "00d 00:01:08.432" becomes "00:01:08", which is 1 min 8 s,
                        // or 68000 ms back from the start time.
                        val durationInMilliseconds = ((period.hours * 3600000) +
                                (period.minutes * 60000) + ((period.seconds * 1000))).toLong()

                        val dateTime =
                            DateTime(startTimestampMillis).minus(durationInMilliseconds)

                        return dateTime.millis
                    }
                } catch (iae: IllegalArgumentException) {
                    Log.e(
                        "TimelineExtensions",
                        "Error parsing duration $rawDuration. Expecting format HH:MM:SS",
                        iae
                    )
                }
            }
        }
    }
    // 0 means no start time could be derived: the trip isn't completed, or the start time,
    // duration or parse is missing.
    return 0L
}

/**
 * Strips some portions from the normal location address. For example, the normal format of
 * an address is: {"17 Main street, Riverside, California, United States"}. For Timeline we want
 * to strip it to just "17 Main street, Riverside".
 */
fun String.formatAddressForTimeline(): String {
    val stripAddress = this.split(",")
    // With no comma the whole string comes back, and an empty string gives "". Otherwise only the
    // first two parts are kept and rejoined, keeping their spaces.
    return if (stripAddress.size == 1) stripAddress[0] else {
        stripAddress.subList(0, 2).joinToString(",")
    }
}
