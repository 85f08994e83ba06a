/*
 * Turns an optional service interval and its items into display values: a localized distance label
 * that follows the user's measurement-unit preference, and a completed flag that is false when no
 * interval is set.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.serviceschedule.details

import android.content.Context

import io.moj.java.sdk.model.enums.DistanceUnit
import io.moj.mobile.android.motion.R
import io.moj.motion.base.core.model.ServiceInterval
import io.moj.motion.base.core.model.ServiceItem
import io.moj.motion.base.preferences.Preference
import io.moj.motion.base.util.MeasurementUnit

import kotlin.math.roundToInt

internal class ServiceScheduleDetailPresentation(
    private val serviceInterval: ServiceInterval? = null,
    val serviceItems: List<ServiceItem> = emptyList()
) {
    fun getServiceCondition(context: Context): String {
        val measurementUnitKey = Preference.MEASUREMENT_UNIT.getValue(context)
        val measurementUnit = MeasurementUnit.fromKey(measurementUnitKey)
        return serviceInterval?.let {
            when (measurementUnit) {
                // For metric, distanceKey is read as miles and shown as rounded kilometres, so
                // 5000 becomes 8047. Any other unit shows distanceKey as is. With no interval the
                // label is a single space.
                MeasurementUnit.METRIC -> context.getString(
                    R.string.service_interval_name_pattern_kms,
                    DistanceUnit.MILES.convertTo(DistanceUnit.KILOMETERS).convert(it.distanceKey).roundToInt()
                )

                else -> context.getString(R.string.service_interval_name_pattern, it.distanceKey)
            }
        } ?: " "
    }

    val completed: Boolean
        get() = serviceInterval?.completed ?: false
}
