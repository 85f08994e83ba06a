package io.moj.motion.data.cache.timeline

import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import io.moj.motion.data.R

/**
 * Kind of a timeline item. Gson reads the item's "timelineType" value by constant name, and an
 * unknown value gives a null type, which the timeline lists skip. The database stores the constant
 * name (see Converters), so renaming a constant drops the cached items of that type from reads.
 *
 * @param shouldShowOnTimeline the item is listed on the vehicle timeline
 * @param shouldShowOnTripDetails the item can be listed among a trip's events on the trip details
 * screen (only items that also show on the timeline are listed there)
 */
enum class TimelineType(
    val shouldShowOnTimeline: Boolean,
    val shouldShowOnTripDetails: Boolean
) {
    // Trips
    TRIP_STARTED(true, false),
    TRIP_COMPLETED(true, false),

    // Events recorded during a trip
    ENTERED_GEOFENCE(true, true),
    EXITED_GEOFENCE(true, true),
    SPEED_LIMIT(true, true),
    SEATBELT(true, true),
    EMERGENCY_INCIDENT(true, true),

    // Vehicle health alerts, which can also come up during a trip
    TIRE_PRESSURE(true, true),
    OIL_LEVEL(true, true),
    OIL_PRESSURE(true, true),
    LOW_BRAKE_FLUID_WARNING(true, true),
    LOW_FUEL(true, true),
    LOW_BATTERY(true, true),
    DTC(true, true),
    ENGINE_LIGHT(true, true),

    // Events of a parked vehicle or the account
    DISTURBANCE(true, false),
    TOW(true, false),
    DEVICE_UNPLUGGED(true, false),
    CAR_ADDED(true, false),
    RECALL(true, false),
    SERVICE_MESSAGE(true, false),
    AIR_FILTER_PREDICTION(true, false),
    BATTERY_PREDICTION(true, false);

    /**
     * The title of an item of this type.
     */
    val stringResId: Int
        @StringRes get() = when (this) {
            TRIP_STARTED -> R.string.vehicle_timeline_type_trip_started
            TRIP_COMPLETED -> R.string.vehicle_timeline_type_trip_completed
            ENTERED_GEOFENCE -> R.string.vehicle_timeline_type_entered_geofence
            EXITED_GEOFENCE -> R.string.vehicle_timeline_type_exited_geofence
            SPEED_LIMIT -> R.string.vehicle_timeline_type_speed_limit_exceeded
            SEATBELT -> R.string.vehicle_timeline_type_seatbelt
            EMERGENCY_INCIDENT -> R.string.vehicle_timeline_type_emergency_incident
            TIRE_PRESSURE -> R.string.vehicle_timeline_type_tire_pressure
            OIL_LEVEL -> R.string.vehicle_timeline_type_oil_level
            OIL_PRESSURE -> R.string.vehicle_timeline_type_oil_pressure
            LOW_BRAKE_FLUID_WARNING -> R.string.vehicle_timeline_type_brake_fluid_level_screen_title
            LOW_FUEL -> R.string.vehicle_timeline_type_low_fuel
            LOW_BATTERY -> R.string.vehicle_timeline_type_low_battery
            DTC -> R.string.vehicle_timeline_type_dtc
            ENGINE_LIGHT -> R.string.vehicle_timeline_type_engine_light
            DISTURBANCE -> R.string.vehicle_timeline_type_disturbance
            TOW -> R.string.vehicle_timeline_type_tow
            DEVICE_UNPLUGGED -> R.string.vehicle_timeline_type_device_unplugged
            CAR_ADDED -> R.string.vehicle_timeline_type_car_added
            RECALL -> R.string.vehicle_timeline_type_recall
            SERVICE_MESSAGE -> R.string.vehicle_timeline_type_service_message
            AIR_FILTER_PREDICTION -> R.string.vehicle_timeline_type_air_filter
            BATTERY_PREDICTION -> R.string.vehicle_timeline_type_battery
        }

    /**
     * The icon of an item of this type on the timeline.
     */
    val drawableResId: Int
        @DrawableRes get() = when (this) {
            TRIP_STARTED -> R.drawable.ic_timeline_type_trip
            TRIP_COMPLETED -> R.drawable.ic_timeline_type_trip
            ENTERED_GEOFENCE -> R.drawable.ic_timeline_type_geofence
            EXITED_GEOFENCE -> R.drawable.ic_timeline_type_geofence
            SPEED_LIMIT -> R.drawable.ic_timeline_type_speed
            SEATBELT -> R.drawable.ic_timeline_type_seatbelt
            EMERGENCY_INCIDENT -> R.drawable.ic_timeline_type_emergency
            TIRE_PRESSURE -> R.drawable.ic_timeline_type_tire
            OIL_LEVEL -> R.drawable.ic_timeline_type_oil
            OIL_PRESSURE -> R.drawable.ic_timeline_type_oil
            LOW_BRAKE_FLUID_WARNING -> R.drawable.ic_timeline_type_brake_fluid
            LOW_FUEL -> R.drawable.ic_timeline_type_fuel
            LOW_BATTERY -> R.drawable.ic_timeline_type_battery
            DTC -> R.drawable.ic_timeline_type_dtc
            ENGINE_LIGHT -> R.drawable.ic_timeline_type_dtc
            DISTURBANCE -> R.drawable.ic_timeline_type_disturbance
            TOW -> R.drawable.ic_timeline_type_tow
            DEVICE_UNPLUGGED -> R.drawable.ic_timeline_type_unplugged
            CAR_ADDED -> R.drawable.ic_timeline_type_car_added
            RECALL -> R.drawable.ic_timeline_type_recall
            SERVICE_MESSAGE -> R.drawable.ic_timeline_type_service
            AIR_FILTER_PREDICTION -> R.drawable.ic_timeline_type_air_filter
            BATTERY_PREDICTION -> R.drawable.ic_timeline_type_battery
        }

    /**
     * The icon of an item of this type on the business expensing timeline; the same icons.
     */
    val bizExpenceDrawableResId: Int
        @DrawableRes get() = drawableResId

    /**
     * The theme attribute of the colour an item of this type's icon is tinted with: the timeline
     * tint for trips and their events, a status colour for alerts by how urgent they are.
     */
    val defaultColorAttrId: Int
        @AttrRes get() = when (this) {
            TRIP_STARTED -> R.attr.iconTimelineTint
            TRIP_COMPLETED -> R.attr.iconTimelineTint
            ENTERED_GEOFENCE -> R.attr.iconTimelineTint
            EXITED_GEOFENCE -> R.attr.iconTimelineTint
            SPEED_LIMIT -> R.attr.iconTimelineTint
            SEATBELT -> R.attr.statusTwoColor
            EMERGENCY_INCIDENT -> R.attr.statusThreeColor
            TIRE_PRESSURE -> R.attr.statusTwoColor
            OIL_LEVEL -> R.attr.statusTwoColor
            OIL_PRESSURE -> R.attr.statusThreeColor
            LOW_BRAKE_FLUID_WARNING -> R.attr.statusTwoColor
            LOW_FUEL -> R.attr.statusTwoColor
            LOW_BATTERY -> R.attr.statusTwoColor
            DTC -> R.attr.statusOneColor
            ENGINE_LIGHT -> R.attr.statusTwoColor
            DISTURBANCE -> R.attr.statusTwoColor
            TOW -> R.attr.statusThreeColor
            DEVICE_UNPLUGGED -> R.attr.statusTwoColor
            CAR_ADDED -> R.attr.statusZeroColor
            RECALL -> R.attr.statusThreeColor
            SERVICE_MESSAGE -> R.attr.statusOneColor
            AIR_FILTER_PREDICTION -> R.attr.statusOneColor
            BATTERY_PREDICTION -> R.attr.statusOneColor
        }
}
