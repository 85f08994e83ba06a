/*
 * Turns one cached timeline entry into the Intent for its detail screen, or null when the entry
 * cannot be shown. A single extension function branches on the entry's type and picks the matching
 * NotificationDetailActivity factory, or TripDetailsActivity for finished trips. It fills each
 * factory from the entry's actor, origin, location, name, summary, obj, icon and result fields,
 * plus localized strings from the Context. Each branch first checks that the fields it
 * dereferences are present and returns null otherwise. The function keeps no state, so callers can
 * call it on any item in any order.
 */
package io.moj.mobile.android.motion.extension

import android.content.Context
import android.content.Intent
import com.google.android.gms.maps.model.LatLng
import io.moj.java.sdk.model.enums.RiskSeverity
import io.moj.java.sdk.model.stream.IconType
import io.moj.java.sdk.utils.TimeUtils
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.home.contextualcard.card.OilWarningType
import io.moj.mobile.android.motion.ui.settings.notifications.details.NotificationDetailActivity
import io.moj.motion.base.util.ContentUtils
import io.moj.motion.data.cache.timeline.TimelineItem
import io.moj.motion.data.cache.timeline.TimelineType
import io.moj.motion.timeline.view.activities.TripDetailsActivity

/**
 * Builds the detail Intent for this item, returning null when there is no context, the type has no
 * branch, or a field the chosen branch needs is missing. vehicleId and vehicleName are passed
 * through unchanged to every factory, and vehicleName is also used in some formatted strings.
 */
fun TimelineItem.getDetailViewIntentNew(
    context: Context?,
    vehicleId: String,
    vehicleName: String
): Intent? {
    // Without a Context no strings can be resolved and no Intent can be created, so every type
    // gives null here.
    if (context == null) return null
    // startTime is converted with TimeUtils.convertTimestampToMillis; a missing startTime becomes
    // 0 rather than failing, so every branch below always receives a numeric timestamp.
    val timestamp: Long = startTime?.let { TimeUtils.convertTimestampToMillis(it) } ?: 0

    // Every branch returns directly, so the order of the cases does not matter; any type not
    // listed falls through to the final null.
    when (type) {
        TimelineType.EXITED_GEOFENCE -> {
            // The actor's coordinates become the event point on the map; without both of them no
            // geofence screen can be built.
            if (actor == null || actor?.latitude == null || actor?.longitude == null) {
                return null
            }
            var radiusLatLng: LatLng? = null
            // The geofence centre is set only when both location coordinates are present and
            // non-zero, so a location of (0.0, 12.5) leaves radiusLatLng null and the centre is
            // not passed on.
            if (location?.latitude != null && location?.latitude != 0.0 && location?.longitude != null && location?.longitude != 0.0) {
                radiusLatLng = LatLng(location!!.latitude!!, location!!.longitude!!)
            }
            // The radius falls back to 0.0 and the polyline may be null, so a geofence with only a
            // centre, or with neither radius nor polyline, still opens a screen.
            return NotificationDetailActivity.newIntentForGeofenceEvent(
                context,
                vehicleId,
                context.getString(R.string.settings_notifications_geofence_exit),
                vehicleName,
                LatLng(actor!!.latitude!!, actor!!.longitude!!),
                radiusLatLng,
                location?.radius ?: 0.0,
                location?.polyline,
                timestamp,
                context.getString(
                    R.string.settings_notifications_geofence_exit_title,
                    if (location?.name != null) {
                        // The title uses the stored geofence name when one exists; otherwise the
                        // localized default geofence name is inserted into the same title format.
                        location?.name
                    } else {
                        context.getString(R.string.geofence_default_name)
                    }
                ),
                null,
                false
            )
        }
        // Mirrors the exit branch with the same guard and centre rule, differing only in the enter
        // label and enter title strings.
        TimelineType.ENTERED_GEOFENCE -> {
            if (actor == null || actor?.latitude == null || actor?.longitude == null) {
                return null
            }
            var radiusLatLng: LatLng? = null
            if (location?.latitude != null && location?.latitude != 0.0 && location?.longitude != null && location?.longitude != 0.0) {
                radiusLatLng = LatLng(location!!.latitude!!, location!!.longitude!!)
            }
            return NotificationDetailActivity.newIntentForGeofenceEvent(
                context,
                vehicleId,
                context.getString(R.string.settings_notifications_geofence_enter),
                vehicleName,
                LatLng(actor!!.latitude!!, actor!!.longitude!!),
                radiusLatLng,
                location?.radius ?: 0.0,
                location?.polyline,
                timestamp,
                context.getString(
                    R.string.settings_notifications_geofence_enter_title,
                    if (location?.name != null) {
                        location?.name
                    } else {
                        context.getString(R.string.geofence_default_name)
                    }
                ),
                null,
                false
            )
        }
        // A name is required as well as the actor position, because the title is built from it by
        // ContentUtils.getFormattedSpeedLimitTitle.
        TimelineType.SPEED_LIMIT -> {
            if (actor == null || actor?.latitude == null || actor?.longitude == null || name == null) {
                return null
            }
            return NotificationDetailActivity.newIntentForMapEvent(
                context, vehicleId, context.getString(
                    R.string.vehicle_timeline_type_speed_limit_exceeded
                ), vehicleName, LatLng(actor!!.latitude!!, actor!!.longitude!!), timestamp,
                ContentUtils.getFormattedSpeedLimitTitle(context, name!!), null, false,
                null, null, true, false
            )
        }
        // Towing passes the item's name and summary straight through as title and body, so both
        // must be present along with the actor position.
        TimelineType.TOW -> {
            if (actor == null || actor?.latitude == null || actor?.longitude == null || summary == null || name == null) {
                return null
            }
            return NotificationDetailActivity.newIntentForMapEvent(
                context, vehicleId, context.getString(
                    R.string.settings_notifications_towing
                ), vehicleName, LatLng(actor!!.latitude!!, actor!!.longitude!!), timestamp,
                name!!, summary!!, false, null, null, true, false
            )
        }
        // The body text is formatted with vehicleName, and the location name, which may be null,
        // is passed alongside the actor position.
        TimelineType.DISTURBANCE -> {
            if (actor == null || actor?.latitude == null || actor?.longitude == null) {
                return null
            }
            return NotificationDetailActivity.newIntentForMapEvent(
                context, vehicleId,
                context.getString(R.string.settings_notifications_vehicle_disturbance),
                vehicleName, LatLng(actor!!.latitude!!, actor!!.longitude!!), timestamp,
                context.getString(R.string.notification_details_disturbance_title),
                context.getString(
                    R.string.vehicle_timeline_type_disturbance_description,
                    vehicleName
                ), true, location?.name, null, true, false
            )
        }
        // No item fields are read here, so a check-engine entry always yields an Intent built from
        // fixed strings and the timestamp.
        TimelineType.ENGINE_LIGHT -> {
            return NotificationDetailActivity.newIntentForBasicEvent(
                context, vehicleId,
                context.getString(R.string.settings_notifications_check_engine),
                vehicleName, timestamp,
                context.getString(R.string.notification_details_engine_light_title), null,
                context.getString(R.string.notification_details_engine_light_content), "", "", "", false
            )
        }
        // The same localized title fills both the screen title and the header slot; the item's
        // summary and obj's summary are passed separately, with obj's summary falling back to an
        // empty string.
        TimelineType.SERVICE_MESSAGE -> {
            val title = context.getString(R.string.notification_details_service_message_title)
            return NotificationDetailActivity.newIntentForBasicEvent(
                context, vehicleId, title,
                vehicleName, timestamp, title, summary,
                obj?.summary ?: "", "", "", "", false
            )
        }
        // The trip-start point comes from the item's location rather than its actor, so this
        // branch guards location coordinates instead.
        TimelineType.TRIP_STARTED -> {
            if (location == null || location?.latitude == null || location?.longitude == null) {
                return null
            }
            return NotificationDetailActivity.newIntentForMapEvent(
                context, vehicleId, context.getString(R.string.settings_notifications_trip_start),
                vehicleName, LatLng(location!!.latitude!!, location!!.longitude!!), timestamp,
                context.getString(R.string.notification_details_trip_started_title), null,
                false, location!!.name, null, true, false
            )
        }
        // A completed trip opens the trip details screen keyed by the result id, so an entry
        // without a result id has nothing to open.
        TimelineType.TRIP_COMPLETED -> {
            if (result == null || result?.id == null) {
                return null
            }
            return TripDetailsActivity.newIntent(context, vehicleId, vehicleName, result!!.id!!)
        }
        // When name is null, the title falls back to the localized seatbelt-not-engaged text.
        TimelineType.SEATBELT -> {
            if (actor == null || actor?.latitude == null || actor?.longitude == null) {
                return null
            }
            return NotificationDetailActivity.newIntentForMapEvent(
                context, vehicleId, context.getString(R.string.settings_notifications_seatbelt_alert),
                vehicleName, LatLng(actor!!.latitude!!, actor!!.longitude!!), timestamp,
                name ?: context.getString(R.string.settings_notifications_seatbelt_not_engaged),
                null, false, location?.name, null, true, false
            )
        }
        // name is required as the title; a missing summary is replaced by the low-fuel content
        // string formatted with vehicleName.
        TimelineType.LOW_FUEL -> {
            if (name == null) {
                return null
            }
            return NotificationDetailActivity.newIntentForLowFuel(
                context, vehicleId,
                context.getString(R.string.settings_notifications_low_fuel), vehicleName,
                timestamp, name!!, summary ?: context.getString(
                    R.string.notification_details_low_fuel_content,
                    vehicleName
                ),
                "", "", "", false
            )
        }
        // Like the engine-light branch, this one reads no item fields, so it never returns null
        // once a context exists.
        TimelineType.LOW_BATTERY -> {
            return NotificationDetailActivity.newIntentForLowBattery(
                context, vehicleId,
                context.getString(R.string.settings_notifications_low_battery), vehicleName,
                timestamp,
                context.getString(R.string.notification_details_low_battery_title),
                context.getString(R.string.notification_details_low_battery_content),
                "", "", "", false
            )
        }
        // The DTC code name from obj becomes the title, so an entry without it returns null.
        TimelineType.DTC -> {
            if (obj?.name == null) {
                return null
            }
            // Severity follows the icon key: WARNING gives MEDIUM and ALERT gives HIGH, and any
            // other result of IconType.fromKey, including one for a missing icon, gives LOW.
            val severity: RiskSeverity = when (IconType.fromKey(icon?.name)) {
                IconType.WARNING -> {
                    RiskSeverity.MEDIUM
                }
                IconType.ALERT -> {
                    RiskSeverity.HIGH
                }
                else -> {
                    RiskSeverity.LOW
                }
            }
            return NotificationDetailActivity.newIntentForDtc(
                context, vehicleId,
                context.getString(R.string.notification_details_dtc_screen_title), vehicleName,
                timestamp, obj!!.name!!, severity,
                obj?.summary, "","", "", false
            )
        }
        // The recall name and summary are passed even when null, so this branch has no guard.
        TimelineType.RECALL -> {
            return NotificationDetailActivity.newIntentForRecall(
                context, vehicleId,
                context.getString(R.string.notification_details_recall_screen_title), vehicleName,
                timestamp, obj?.name, obj?.summary,null, "","", "", false
            )
        }
        // name fills both title slots and summary fills the body, each falling back to an empty
        // string, so an emergency entry is never rejected.
        TimelineType.EMERGENCY_INCIDENT -> {
            return NotificationDetailActivity.newIntentForBasicEvent(
                context, vehicleId, name ?: "",
                vehicleName, timestamp, name ?: "", null, summary ?: "", "",
                "", "", false
            )
        }
        // The summary is required because it is passed as non-null body text for the new-car
        // screen.
        TimelineType.CAR_ADDED -> {
            if (summary == null) {
                return null
            }
            return NotificationDetailActivity.newIntentForNewCar(
                context, vehicleId,
                context.getString(R.string.notification_details_new_car_screen_title),
                vehicleName, timestamp,
                context.getString(R.string.vehicle_timeline_type_car_added), summary!!,
                "", "", "", false
            )
        }
        // The unplug point comes from origin rather than actor or location, so only origin's
        // coordinates are checked.
        TimelineType.DEVICE_UNPLUGGED -> {
            if (origin == null || origin?.latitude == null || origin?.longitude == null) {
                return null
            }
            return NotificationDetailActivity.newIntentForMapEvent(
                context, vehicleId,
                context.getString(R.string.vehicle_timeline_type_device_unplugged), vehicleName,
                LatLng(origin!!.latitude!!, origin!!.longitude!!), timestamp,
                context.getString(R.string.notification_details_device_unplugged_title), null, false,
                null, context.getString(R.string.notification_details_device_unplugged_content),
                false, false
            )
        }
        // The oil-level screen gets the label of OilWarningType.LEVEL_LOW; the pressure branch
        // below uses PRESSURE_LOW in the same way.
        TimelineType.OIL_LEVEL -> {
            return NotificationDetailActivity.newIntentForOilEvent(
                context, vehicleId,
                context.getString(R.string.vehicle_timeline_type_oil_level), vehicleName, timestamp,
                context.getString(OilWarningType.LEVEL_LOW.keyResId), false
            )
        }
        TimelineType.OIL_PRESSURE -> {
            return NotificationDetailActivity.newIntentForOilEvent(
                context, vehicleId,
                context.getString(R.string.vehicle_timeline_type_oil_pressure), vehicleName,
                timestamp, context.getString(OilWarningType.PRESSURE_LOW.keyResId), false
            )
        }
        // When name is null, the tire-pressure label is used for both the screen title and the
        // content.
        TimelineType.TIRE_PRESSURE -> {
            return NotificationDetailActivity.newIntentForTirePressureEvent(
                context, vehicleId,
                context.getString(R.string.vehicle_timeline_type_tire_pressure), vehicleName,
                timestamp, name ?: context.getString(R.string.vehicle_timeline_type_tire_pressure),
                false
            )
        }
        // As with tire pressure, the brake-fluid screen title doubles as the fallback content when
        // name is null.
        TimelineType.LOW_BRAKE_FLUID_WARNING -> {
            return NotificationDetailActivity.newIntentForBrakeFluidEvent(
                context, vehicleId,
                context.getString(R.string.vehicle_timeline_type_brake_fluid_level_screen_title),
                vehicleName, timestamp,
                name ?: context.getString(R.string.vehicle_timeline_type_brake_fluid_level_screen_title),
                false
            )
        }
        // These prediction screens receive null in place of a title string and only the vehicle
        // and timestamp details.
        TimelineType.AIR_FILTER_PREDICTION -> {
            return NotificationDetailActivity.newIntentForAirFilterPrediction(
                context, vehicleId, null, vehicleName, timestamp,
                false
            )
        }
        TimelineType.BATTERY_PREDICTION -> {
            return NotificationDetailActivity.newIntentForBatteryPrediction(
                context, vehicleId, null, vehicleName, timestamp,
                false
            )
        }
        else -> {
            // Timeline types without a detail screen give null, which lets callers tell that
            // nothing can be opened.
            return null
        }
    }
}
