package io.moj.motion.base.util

import android.content.Context

import io.moj.motion.base.preferences.Preference

import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlin.math.abs

import org.joda.time.format.DateTimeFormat

import retrofit2.Response

object LocalTimeUtils {

    /**
     * Offsets of 10 seconds or less are stored as zero, so small clock drift never shifts local
     * time.
     */
    private const val SERVER_SYNC_ALLOWANCE_MILLIS = 10000L

    /**
     * 24 * 60 * 60 * 1000.
     */
    const val MILLIS_PER_DAY = 86400000L

    /**
     * Computes the elapsed seconds based on local time between the current time in millis and the [startTimeMs] in millis
     *
     */
    fun getElapsedSeconds(context: Context, startTimeMs: Long?): Long {
        // A null start gives 0. A start later than now gives a negative value, truncated toward
        // zero.
        return TimeUnit.MILLISECONDS.toSeconds(if (startTimeMs == null) 0L else getCurrentLocalTime(context) - startTimeMs)
    }

    /**
     * Gets the current time (system time + offset based on when [synchronizeServerTime] was last called) in milliseconds
     *
     * @param context application [Context]
     *
     * @return the [Long] value representing the current local time in millis
     */
    fun getCurrentLocalTime(context: Context): Long {
        return System.currentTimeMillis() + Preference.LOCAL_TIME_OFFSET.getLongValue(context)
    }

    /**
     * Synchronizes time that's stored locally as an offset based on the "Date" response header from a MojIO API HTTP [Response]
     *
     * @param context application [Context]
     * @param response [Response] object to parse the "Date" response header from
     */
    fun synchronizeServerTime(context: Context?, response: Response<*>?){
        val dateString = response?.headers()?.get("Date") ?: return
        val serverTime = fromRfc1123DateTime(dateString)
        // A missing or unparseable Date header leaves the stored offset unchanged.
        if (serverTime == 0L) return

        // A positive offset means the server clock is ahead of the device.
        val serverOffset = serverTime - System.currentTimeMillis()

        val adjustedOffset = if (abs(serverOffset) > SERVER_SYNC_ALLOWANCE_MILLIS) serverOffset else 0L

        // Without a context, the offset is computed but never stored.
        if (context != null) {
            Preference.LOCAL_TIME_OFFSET.setValue(context, adjustedOffset)
        }
    }

    /**
     * Parses the given string in the format: "EEE, dd MMM yyyy HH:mm:ss 'GMT'" to milliseconds
     *
     * @return the [Long] value of the milliseconds value parsed from the RFC1123 time string
     */
    private fun fromRfc1123DateTime(timestamp: String?): Long {

        // US locale keeps day and month names in English on any device, and UTC matches the GMT
        // header.
        val formatter = DateTimeFormat.forPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'")
            .withLocale(Locale.US)
            .withZoneUTC()

        if (timestamp.isNullOrEmpty()) return 0

        var parsedTime: Long = 0

        // Parse failures are swallowed, so callers see 0 as failure.
        try {
            parsedTime = timestamp.let { formatter.parseMillis(timestamp) }
        } catch (ex: UnsupportedOperationException) {
        } catch (ex: IllegalArgumentException) {
        }
        return parsedTime

    }
}
