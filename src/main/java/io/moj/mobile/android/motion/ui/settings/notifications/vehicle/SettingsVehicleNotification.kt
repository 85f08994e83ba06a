package io.moj.mobile.android.motion.ui.settings.notifications.vehicle

import androidx.annotation.BoolRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import io.moj.mobile.android.motion.R
import io.moj.motion.base.analytics.Event
import io.moj.motion.base.model.Feature

/**
 * One vehicle notification of the settings screens: its row in the notifications list
 * (containerId, dividerId), its title, the feature that must be supported for the row to show,
 * an optional boolean resource that turns the row off for the build (0 for none), whether the row
 * hides its switch and opens its own screen instead, and the analytics events of its toggle.
 */
enum class SettingsVehicleNotification(
    @StringRes val titleResId: Int,
    @IdRes val containerId: Int,
    @IdRes val dividerId: Int,
    val feature: Feature = Feature.COMMON,
    @BoolRes val showOptionResId: Int = 0,
    val hideSwitch: Boolean = true,
    val notificationOnEvent: Event? = null,
    val notificationOffEvent: Event? = null,
    val notificationOnSuccessEvent: Event? = null,
    val notificationOnFailureEvent: Event? = null,
    val notificationOffSuccessEvent: Event? = null,
    val notificationOffFailureEvent: Event? = null
) {
    // Trip start is the only row toggled straight from the list.
    TRIP_START(R.string.settings_notifications_trip_start, R.id.container_trip_start, R.id.divider_trip_start, hideSwitch = false),
    TRIP_COMPLETE(R.string.settings_notifications_trip_complete, R.id.container_trip_complete, R.id.divider_trip_complete),
    LOW_FUEL(R.string.settings_notifications_low_fuel, R.id.container_low_fuel, R.id.divider_low_fuel, Feature.LOW_FUEL),
    SPEED_LIMIT(R.string.settings_notifications_speed_limit, R.id.container_speed_limit, R.id.divider_speed_limit),
    SEATBELTS(R.string.settings_notifications_seatbelts, R.id.container_seatbelts, R.id.divider_seatbelts, Feature.SEATBELTS),
    DISTURBANCE(R.string.settings_notifications_disturbance, R.id.container_vehicle_disturbance, R.id.divider_vehicle_disturbance),
    TOWING(R.string.settings_notifications_towing, R.id.container_towing, R.id.divider_towing),
    BRAKE_FLUID_LEVEL(R.string.settings_notifications_brake_fluid, R.id.container_brake_fluid, R.id.divider_brake_fluid, Feature.BRAKE_FLUID),
    MAINTENANCE_REMINDER(R.string.settings_notifications_maintenance, R.id.container_maintenance, R.id.divider_maintenance, Feature.SMART_MAINTENANCE),
    CHECK_ENGINE(R.string.settings_notifications_check_engine, R.id.container_engine_light, R.id.divider_engine_light),
    LOW_BATTERY(R.string.settings_notifications_low_battery, R.id.container_low_battery, R.id.divider_low_battery),
    DTC(R.string.settings_notifications_dtc, R.id.container_dtc, R.id.divider_dtc),
    RECALLS(R.string.settings_notifications_recalls, R.id.container_recalls, R.id.divider_recalls),
    AIR_FILTER(R.string.settings_notifications_air_filter, R.id.container_air_filter, R.id.divider_air_filter, showOptionResId = R.bool.notification_air_filter_enabled),
    // Shares the low fuel row: only one of LOW_FUEL and SMART_FUEL is shown. Its screen chooses the
    // low fuel or the smart fuel notification, so it is titled for both.
    SMART_FUEL(R.string.overview_fuel, R.id.container_low_fuel, R.id.divider_low_fuel, Feature.SMART_FUEL)
}
