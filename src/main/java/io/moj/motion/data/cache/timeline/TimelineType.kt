package io.moj.motion.data.cache.timeline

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
}
