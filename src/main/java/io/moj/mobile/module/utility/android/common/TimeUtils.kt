package io.moj.mobile.module.utility.android.common

import android.content.Context
import android.text.format.DateFormat
import android.text.format.DateUtils
import io.moj.mobile.module.utility.android.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

object TimeUtils {

    private const val MILLIS_PER_MIN = 60000L
    private const val PATTERN_TIME_24HR = "HH:mm"
    private const val PATTERN_TIME = "h:mm aa"
    
    fun getBeginningOfDay(timestamp: Long): Long {
        val date = DateTime(timestamp)
        return date.withHourOfDay(0)
                .withMinuteOfHour(0)
                .withSecondOfMinute(0)
                .withMillisOfSecond(0).millis
    }

    /**
     * If less than a minute has passed since the event time, returns "Just Now",
     * otherwise a relative time span string with minute resolution.
     */
    fun getRelativeTimeSpanString(context: Context?, eventTime: Long): String? {
        val now = DateTime.now()
        val nowMillis = now.millis
        if (context == null) {
            return null
        }
        // A future eventTime gives a negative difference and also shows the "just now" string.
        return if (nowMillis - eventTime < MILLIS_PER_MIN) {
            context.getString(R.string.just_now)
        } else {
            // A minimum resolution of one minute makes spans under an hour read in minutes, never
            // seconds.
            DateUtils.getRelativeTimeSpanString(eventTime, nowMillis, MILLIS_PER_MIN).toString()
        }
    }

    /**
     * Formats a timestamp as a short date, e.g. Jan 1
     *
     * @param timestamp Timestamp to format
     */
    fun formatTimestampShortDate(context: Context?, timestamp: Long): String? {
        if (context == null) {
            return null
        }
        return DateUtils.formatDateTime(context,
                timestamp,
                DateUtils.FORMAT_SHOW_DATE
                        or DateUtils.FORMAT_ABBREV_MONTH)
    }

    /**
     * Formats a timestamp as 11:53am or 11:53pm depending on the device's default time settings
     *
     * @param context The application context
     * @param timestamp Timestamp to format
     */
    fun formatTime(context: Context?, timestamp: Long): String? {
        if (context == null) {
            return null
        }
        val flags: Int
        // Follows the device's 24-hour setting, not the locale's default.
        flags = if (DateFormat.is24HourFormat(context)) {
            DateUtils.FORMAT_24HOUR
        } else {
            DateUtils.FORMAT_12HOUR
        }
        return DateUtils.formatDateTime(context, timestamp, (DateUtils.FORMAT_SHOW_TIME
                or flags))
    }

    /**
     * Formats a timestamp as 11:53am or 11:53pm depending on the device's default time settings
     *
     * @param context The application context
     * @param timestamp Timestamp to format
     */
    fun formatTime(context: Context?, timestamp: String?): String? {
        return if (context == null || timestamp == null) {
            null
        } else formatTime(context, io.moj.java.sdk.utils.TimeUtils.convertTimestampToMillis(timestamp)!!)
    }

    /** Returns the datetime of the start of 'today'.
     *
     * @return DateTime
     */
    fun getStartOfToday(): DateTime {
        // Local midnight in the device's default zone.
        return DateTime.now(DateTimeZone.getDefault()).withTime(0, 0, 0, 0)
    }

    /** Returns the datetime of the end of 'today'.
     *
     * @return DateTime
     */
    fun getEndOfToday(): DateTime {
        // Ends at 23:59:59.000, so the last 999 ms of the day fall after it.
        return DateTime.now(DateTimeZone.getDefault()).withTime(23, 59, 59, 0)
    }

    //--------------------------------------------------------------------------------------------
    // isToday() functions
    //--------------------------------------------------------------------------------------------

    fun isToday(date: Long): Boolean {
        val dateTime = DateTime(date)
        return isToday(dateTime)
    }

    fun isToday(date: DateTime): Boolean {
        val dateNow = DateTime.now()
        return isSameDay(date, dateNow)
    }

    /**
     *
     * @return true if dateOne is on the same day as dateTwo, false otherwise
     */
    private fun isSameDay(dateOne: DateTime, dateTwo: DateTime): Boolean {
        // Each DateTime is compared in its own zone; both isToday overloads build them in the
        // default zone.
        return dateOne.year == dateTwo.year && dateOne.dayOfYear == dateTwo.dayOfYear
    }

    /**
     * Formats a timestamp as a date including the year.
     *
     * @param context Used to format the date
     * @param timestamp Timestamp to format
     * @return A formatted timestamp as a string.
     */
    fun formatServerTimestampMedium(context: Context?, timestamp: Long): String? {
        if (context == null) {
            return null
        }
        return DateUtils.formatDateTime(context,
                timestamp,
                DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR)
    }

    //--------------------------------------------------------------------------------------------
    // Special formatting functions
    //--------------------------------------------------------------------------------------------

    /**
     * Returns a formatted timestamp using the users current 24 hour preference.
     *
     * @param context
     * @return DateTimeFormatter
     */
    fun getTimeLocaleFormatterTimestamp(context: Context): DateTimeFormatter {
        val resources = context.resources
        val config = resources.configuration
        val locale = config.locale
        val pattern: String
        pattern = if (DateFormat.is24HourFormat(context)) {
            PATTERN_TIME_24HR
        } else {
            PATTERN_TIME
        }
        // The locale sets the am/pm text of the 12-hour pattern.
        return DateTimeFormat.forPattern(pattern).withLocale(locale)
    }

    /**
     * Given a duration expressed in seconds will return a user
     * readable string in days and hours, hours and minutes, or minutes.
     */
    fun convertDurationToDaysHoursMinutes(context: Context, duration: Double): String {
        //86400 = 3600*24 = seconds per day
        return if (duration / 86400 > 1) {
            // The comparison is strictly greater, so exactly 86400 s falls to the hours branch as
            // 24 h 0 min. Example: 93600 s gives days = floor(1.08) = 1, hours = rint(26 - 24) = 2.
            val days = Math.floor(duration / 86400) //Large time units aren't supposed to have min resolution
            val hours = Math.rint(duration / 3600 - 24 * days)
            context.getString(R.string.dynamic_time_d_h, days.toString(), hours.toString())
        } else if (duration / 3600 > 1) {
            // Example: 7500 s gives hours = floor(2.08) = 2, minutes = 300 / 60 = 5.
            val hours = Math.floor(duration / 3600)
            val minutes = Math.rint(duration % 3600 / 60)
            context.getString(R.string.dynamic_time_h_min, hours.toString(), minutes.toString())
        } else {
            // rint rounds halves to even: 90 s gives rint(1.5) = 2 minutes.
            val minutes = Math.rint(duration % 3600 / 60)
            context.getString(R.string.dynamic_time_minutes, minutes.toString())
        }
    }

    //--------------------------------------------------------------------------------------------
    // Timestamp Conversion
    //--------------------------------------------------------------------------------------------

    /**
     * Formatter for parsing and formatting timestamps with a numeric zone offset.
     *
     * Example: 1997-07-16T19:20:30+0100
     */
    private val DATE_WITH_OFFSET_FORMAT = object : ThreadLocal<java.text.DateFormat>() {
        // ThreadLocal because SimpleDateFormat is not thread-safe; each thread builds its own
        // instance on first get().
        public override fun initialValue(): java.text.DateFormat {
            // ZZ reads a numeric offset such as +0100, and that offset fixes the instant; the GMT
            // zone only affects formatting.
            val dateFormat = SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ssZZ", Locale.US)
            dateFormat.timeZone = TimeZone
                    .getTimeZone("GMT")
            return dateFormat
        }
    }

    /**
     * Formatter for parsing and formatting timestamps with milliseconds and a numeric zone offset.
     *
     * Example: 1997-07-16T19:20:30.450+0100
     */
    private val DATE_WITH_OFFSET_SSSX_FORMAT = object : ThreadLocal<java.text.DateFormat>() {
        public override fun initialValue(): java.text.DateFormat {
            // As above, the offset fixes the instant; the GMT zone only affects formatting.
            val dateFormat = SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss.SSSZZ", Locale.US)
            dateFormat.timeZone = TimeZone
                    .getTimeZone("GMT")
            return dateFormat
        }
    }

    /**
     * Converts timestamps to milliseconds. Returns 0 if the timestamp is null, empty or unparsable.
     */
    fun convertOffsetTimestampToMillis(timestamp: String?): Long {
        if (timestamp == null) return 0

        // Only ParseException is caught; any other exception from parse propagates.
        try {
            if (timestamp.isEmpty()) {
                return 0
            }
            if (DATE_WITH_OFFSET_FORMAT.get() != null) {
                val date = DATE_WITH_OFFSET_FORMAT.get()!!
                        .parse(timestamp)
                if (date != null) {
                    return date.time
                }
            }

        } catch (e: ParseException) {
            // Failed to parse timestamp.
        }

        return 0
    }

    /**
     * Converts timestamps with milliseconds to milliseconds.
     *
     * @param timestamp Timestamp with miliseconds to convert
     *
     * @return number of miliseconds since the Epoch represented by the string passed in
     */
    fun convertOffsetSssxTimestampToMillis(timestamp: String?): Long {
        if (timestamp == null) return 0

        try {
            if (timestamp.isEmpty()) {
                return 0
            }

            if (DATE_WITH_OFFSET_SSSX_FORMAT.get() != null) {
                val date = DATE_WITH_OFFSET_SSSX_FORMAT.get()!!
                        .parse(timestamp)
                if (date != null) {
                    return date.time
                }
            }
        } catch (e: ParseException) {
            // Failed to parse timestamp.
        }

        return 0
    }

    /**
     * Parse remote timestamp to get timezone offset in minutes.
     * @return Timezone offset
     */
    private fun getRelativeTimezoneOffsetInMinutes(remoteServerTimestamp: String, local: Boolean = true): Int {
        try {
            var offsetMin = 0
            // Assume zero timezone if not specified.
            var offsetStr = remoteServerTimestamp.substring(remoteServerTimestamp.length - 6)
            // e.g: "+02:00"
            if (offsetStr[0] == '-' || offsetStr[0] == '+') {
                // Reads "+HH:MM" from the last six characters, e.g. "+02:00" gives 120. Text
                // shorter than six characters throws IndexOutOfBounds, which is caught and gives
                // 0.
                var hr = Integer.parseInt(offsetStr.substring(1, 3))
                val min = Integer.parseInt(offsetStr.substring(4, 6))
                val sign = if (offsetStr[0] == '-') -1 else 1
                offsetMin = sign * (hr * 60 + min)
            } else {
                // A trailing "Z" or no offset gives 0 without looking at the local offset.
                return 0
            }
            // With local = false only the remote offset is returned.
            if (!local) return offsetMin

            // Get the local timezone offset.
            offsetStr = SimpleDateFormat("Z", Locale.getDefault()).format(Date())
            var localOffsetMin = 0
            // The "Z" pattern gives "+HHMM" with no colon, so the minutes are at indices 3 to 5.
            var hr = Integer.parseInt(offsetStr.substring(1, 3))
            val min = Integer.parseInt(offsetStr.substring(3, 5))
            val sign = if (offsetStr[0] == '-') -1 else 1
            localOffsetMin = sign * (hr * 60 + min)
            // Remote minus local: remote +02:00 with local -05:00 gives 120 - (-300) = 420.
            return offsetMin - localOffsetMin
        } catch (e: IndexOutOfBoundsException) {
            return 0
        } catch (e: NumberFormatException) {
            return 0
        }

    }

    /**
     * Returns formatted string for time which corresponds to System settings
     * @param context
     * @param minutes amount
     * @return minutes in hour string
     */
    fun formatMinutes(context: Context, minutes: Int): String {
        val hours = minutes / 60
        val min = minutes % 60
        // Whole hours use the plural resource, with exactly 60 giving 1 hour. Zero and negative
        // values fall through to the minutes branch.
        return if (min == 0 && minutes > 0) {
            "%d %s".format(hours, context.resources.getQuantityString(R.plurals.hrs, hours))
        } else if (minutes > 60) {
            // Example: 75 gives 1 h 15 m.
            context.getString(R.string.dynamic_time_h_m, (minutes / 60).toString(), (minutes % 60).toString())
        } else {
            context.getString(R.string.dynamic_time_minutes, minutes.toString())
        }
    }

}
