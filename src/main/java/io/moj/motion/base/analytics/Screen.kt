/*
 * Sends screen-view events to Segment analytics and, when the debug-info preference is on, also
 * saves each event locally. The timed track overload puts the elapsed time into the properties
 * under Metric.Property.TIME and then calls the base track. The base track reads that value back
 * for the saved record. Calls whose screen name equals DO_NOT_TRACK's key are dropped, as are all
 * calls when app_analytics_enabled is false.
 */
package io.moj.motion.base.analytics

import android.content.Context

import com.segment.analytics.Analytics
import com.segment.analytics.Properties

import io.moj.motion.base.R
import io.moj.motion.base.core.model.AnalyticEvent
import io.moj.motion.base.preferences.Preference
import io.moj.motion.base.util.LocalTimeUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.koin.core.context.KoinContextHandler

enum class Screen(val key: String) {

    /**
     * Screen constants.
     */
    DO_NOT_TRACK(""),;

    companion object {

        /**
         * Screen property constants.
         */
        val PROPERTIES_VEHICLE_ID = "vehicle_id"
        val PROPERTIES_TIRE_PRESSURE_STATUS_CODE = "tire_pressure_status_code"

        /**
         * Track "Screen"
         */
        fun track(context: Context, screenName: String, properties: Properties? = null) {
            // Returns without tracking when the context has no resources.
            val res = context.resources ?: return

            if (res.getBoolean(R.bool.app_analytics_enabled) && screenName != DO_NOT_TRACK.key) {
                Analytics.with(context).screen(null, screenName, properties)

                if (Preference.SHOW_DEBUG_INFO.getBooleanValue(context, false)) {
                    val localTime = LocalTimeUtils.getCurrentLocalTime(context)
                    // This is null when no TIME property was given, and the value must be a Long
                    // or the cast throws.
                    val elapsedTime = properties?.get(Metric.Property.TIME) as Long?

                    val analyticEventPersist: AnalyticEventPersist = KoinContextHandler.get().get()

                    // The record is saved on the IO dispatcher in a new scope, so track returns
                    // before the save completes.
                    CoroutineScope(Dispatchers.IO).launch {
                        val analyticEvent = AnalyticEvent(
                            localTime,
                            screenName,
                            null,
                            elapsedTime
                        )

                        analyticEventPersist.save(analyticEvent)
                    }
                }
            }
        }

        /**
         * Track "Screen" with elapsed time
         */
        fun track(context: Context, screenName: String, timeElapsed: Long, properties: Properties? = null) {
            val event = properties ?: Properties()
            // With null properties a new Properties is built; otherwise TIME is put into the
            // caller's own Properties object.
            track(context, screenName, event.putValue(Metric.Property.TIME, timeElapsed))
        }
    }
}
