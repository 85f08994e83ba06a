package io.moj.mobile.android.motion.data.model.activity_streams

import android.content.Context
import io.moj.java.sdk.model.stream.ActivityObject

/**
 * The kinds of vehicle activity the app is told about (the activity stream pushed to the app).
 * An activity's kind is the type of its object, e.g. "TripStarted"; [key] is that type.
 */
enum class ActivityMotionStreamType(val key: String) {
    TRIP_STARTED("TripStarted"),
    TRIP_ENDED("TripEnded"),
    HIGH_SPEED("HighSpeed"),
    SEATBELT("Seatbelt"),
    LOW_FUEL("LowFuel"),
    SMART_FUEL("SmartFuel"),
    LOW_BATTERY("LowBattery"),
    BATTERY_PREDICTION("BatteryPrediction"),
    AIR_FILTER_PREDICTION("AirFilterPrediction"),
    OIL_LEVEL("OilLevel"),
    OIL_TEMPERATURE("OilTemperature"),
    OIL_PRESSURE("OilPressure"),
    TIRE_PRESSURE("TirePressure"),
    LOW_BRAKE_FLUID_WARNING("LowBrakeFluidWarning"),
    MAINTENANCE_REMINDER("MaintenanceReminder"),
    CHECK_ENGINE("CheckEngine"),
    DTC("Dtc"),
    RECALL("Recall"),
    DISTURBANCE_ALERT("DisturbanceAlert"),
    TOW_ALERT("TowAlert"),
    DEVICE_UNPLUGGED("DeviceUnplugged"),
    EMERGENCY_INCIDENT("EmergencyIncident"),
    ENTER_GEOFENCE("EnterGeofence"),
    EXIT_GEOFENCE("ExitGeofence"),
    CAR_ADDED("CarAdded"),
    VIN_VERIFICATION("VinVerification"),
    SERVICE_MESSAGE("ServiceMessage"),
    ROADSIDE_SERVICE("RoadsideService");

    companion object {

        /** The kind whose key (or constant name) matches, ignoring case; null when none does. */
        @JvmStatic
        fun fromKey(key: String?): ActivityMotionStreamType? {
            if (key == null) return null
            return values().firstOrNull { it.key.equals(key, true) || it.name.equals(key, true) }
        }

        /** The kind of [activityObject], from the type of its object; null when unknown. */
        @JvmStatic
        fun fromActivityObject(context: Context, activityObject: ActivityObject?): ActivityMotionStreamType? =
            fromKey(activityObject?.`object`?.type)
    }
}
