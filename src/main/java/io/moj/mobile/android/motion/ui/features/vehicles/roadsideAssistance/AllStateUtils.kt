package io.moj.mobile.android.motion.ui.features.vehicles.roadsideAssistance

import android.content.Context
import android.content.SharedPreferences
import io.moj.motion.base.util.LocalTimeUtils
import java.util.concurrent.TimeUnit

/**
 * Remembers, per roadside request and vehicle, when the "experiencing delay" dialog is due (in
 * milliseconds of local time). 0 means nothing is stored.
 */
object AllStateUtils {

    private const val PREFERENCES_NAME = "allstate_request_timeouts"
    private const val KEY_SEPARATOR = "|"

    /**
     * How long a new job may wait before the user is told it is delayed.
     */
    private val DELAY_BEFORE_DIALOG_MS = TimeUnit.MINUTES.toMillis(30)

    /**
     * The dialog is due [DELAY_BEFORE_DIALOG_MS] from now.
     */
    fun setTimeToShowDialog(context: Context, requestId: String, vehicleId: String) {
        val time = LocalTimeUtils.getCurrentLocalTime(context) + DELAY_BEFORE_DIALOG_MS
        preferences(context).edit().putLong(key(requestId, vehicleId), time).apply()
    }

    /**
     * The dialog was shown once and is not shown again for this request.
     */
    fun setTimeToNeverShowDialog(context: Context, requestId: String, vehicleId: String) {
        preferences(context).edit().putLong(key(requestId, vehicleId), Long.MAX_VALUE).apply()
    }

    fun getTimeToShowDialog(context: Context, requestId: String, vehicleId: String): Long =
        preferences(context).getLong(key(requestId, vehicleId), 0L)

    fun clearTimeToShowDialog(context: Context, requestId: String, vehicleId: String) {
        preferences(context).edit().remove(key(requestId, vehicleId)).apply()
    }

    /**
     * Drops what is stored for requests that are no longer active.
     */
    fun purgeAllstateTimeout(context: Context, activeRequestIds: List<String>) {
        val preferences = preferences(context)
        val editor = preferences.edit()
        preferences.all.keys
            .filter { it.substringBefore(KEY_SEPARATOR) !in activeRequestIds }
            .forEach { editor.remove(it) }
        editor.apply()
    }

    private fun key(requestId: String, vehicleId: String) = requestId + KEY_SEPARATOR + vehicleId

    private fun preferences(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
}
