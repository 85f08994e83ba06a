/*
 * Reads fields out of activity-stream objects and turns missing parts into null, 0 or a default
 * value instead of throwing. Most helpers are null-safe chains over the actor, object, target,
 * origin and result, and a few map type keys to enums through fromKey. The location helpers build
 * a Region with float lat/lng and an optional radius in metres. getValueFromMap picks a localized
 * string by device language, falling back to English. getVehicleName, getVehicleId and
 * getTimestamp combine these helpers with the motion stream type to choose which part of the
 * activity holds the vehicle or the time.
 */
package io.moj.mobile.android.motion.util

import android.content.Context
import android.text.TextUtils

import io.moj.java.sdk.model.enums.DistanceUnit
import io.moj.java.sdk.model.stream.ActivityObject
import io.moj.java.sdk.model.stream.ActivityObjectType
import io.moj.java.sdk.model.stream.BaseActivityObject
import io.moj.java.sdk.model.stream.Image
import io.moj.java.sdk.model.stream.ObjectType
import io.moj.java.sdk.model.stream.ResourceType
import io.moj.java.sdk.model.values.Distance
import io.moj.java.sdk.model.values.Region
import io.moj.mobile.android.motion.data.model.activity_streams.ActivityMotionStreamType

import java.util.Locale

object ActivityObjectUtils {

    fun getActivityType(activityObject: ActivityObject?): ActivityObjectType? {
        return ActivityObjectType.fromKey(activityObject?.type)
    }

    fun getActivityName(activityObject: ActivityObject?): String? {
        return activityObject?.name
    }

    fun getTargetType(activityObject: ActivityObject?): ResourceType? {
        return ResourceType.fromKey(activityObject?.target?.type)
    }

    fun getTargetId(activityObject: ActivityObject?): String? {
        return activityObject?.target?.id
    }

    fun getTargetName(activityObject: ActivityObject?): String? {
        return activityObject?.target?.name
    }

    fun getTargetAttributedToId(activityObject: ActivityObject?): String? {
        return activityObject?.target?.attributedTo?.id
    }

    fun getTargetAttributedToName(activityObject: ActivityObject?): String? {
        return activityObject?.target?.attributedTo?.name
    }

    fun getOriginType(activityObject: ActivityObject?): ResourceType? {
        return ResourceType.fromKey(activityObject?.origin?.type)
    }

    fun getOriginName(activityObject: ActivityObject?): String? {
        return activityObject?.origin?.name
    }

    fun getResultId(activityObject: ActivityObject?): String? {
        return activityObject?.result?.id
    }

    fun getResultLocation(activityObject: ActivityObject?): Region? {
        return getLocation(activityObject?.result)
    }

    fun getOriginId(activityObject: ActivityObject?): String? {
        return activityObject?.origin?.id
    }

    fun getActorId(activityObject: ActivityObject?): String? {
        return activityObject?.actor?.id
    }

    /**
     * Builds the region from the target's location, not the actor's, and returns null when the
     * target, its location, latitude or longitude is missing. Example: latitude 49.28, longitude
     * -123.12 and radius 50 give a Region with those values as floats and a 50 m radius; with no
     * radius, the radius is never set.
     */
    fun getActorLocation(activityObject: ActivityObject?): Region? {
        val location = activityObject?.target?.location ?: return null
        val lat = location.latitude ?: return null
        val lng = location.longitude ?: return null
        val region = Region()
        // The Double values are narrowed to Float, so digits past about seven significant figures
        // are lost.
        region.lat = lat.toFloat()
        region.lng = lng.toFloat()
        val radius = location.radius
        if (radius != null) {
            region.radius = Distance()
            region.radius!!.baseValue = radius.toFloat()
            region.radius!!.baseDistanceUnit = DistanceUnit.METERS
        }
        return region
    }

    /**
     * Same conversion as getActorLocation, but it reads the given object's own location;
     * getResultLocation and getObjectLocation both go through it.
     */
    fun getLocation(activityObject: BaseActivityObject?): Region? {
        val location = activityObject?.location ?: return null
        val lat = location.latitude ?: return null
        val lng = location.longitude ?: return null
        val region = Region()
        region.lat = lat.toFloat()
        region.lng = lng.toFloat()
        val radius = location.radius
        if (radius != null) {
            region.radius = Distance()
            region.radius!!.baseValue = radius.toFloat()
            region.radius!!.baseDistanceUnit = DistanceUnit.METERS
        }
        return region
    }

    fun getLocationAddress(activityObject: BaseActivityObject?): String? {
        return activityObject?.location?.name
    }

    fun getActorLocationAddress(activityObject: ActivityObject?): String? {
        return activityObject?.target?.location?.name
    }

    fun getObjectType(activityObject: ActivityObject?): ObjectType? {
        return ObjectType.fromKey(activityObject?.`object`?.type)
    }

    fun getObjectName(activityObject: ActivityObject?): String? {
        return activityObject?.`object`?.name
    }

    fun getNameFromObjectSummaryMap(context: Context,
                                    activityObject: ActivityObject?): String? {
        return getValueFromMap(context, activityObject?.`object`?.summaryMap)
    }

    fun getNameFromSummaryMap(context: Context,
                              activityObject: ActivityObject?): String? {
        // The early return only makes the null-map case explicit, because getValueFromMap also
        // returns null for a null map.
        return getValueFromMap(context, activityObject?.summaryMap ?: return null)
    }

    fun getObjectLocation(activityObject: ActivityObject?): Region? {
        return getLocation(activityObject?.`object`)
    }

    fun getObjectId(activityObject: ActivityObject?): String? {
        return activityObject?.`object`?.id
    }

    fun getNameMapString(context: Context,
                         activityObject: ActivityObject?): String? {
        return getValueFromMap(context, activityObject?.nameMap)
    }

    fun getSummaryMapString(context: Context,
                            activityObject: ActivityObject?): String? {
        return getValueFromMap(context, activityObject?.summaryMap)
    }

    /**
     * The lookup tries the exact language of the current configuration locale first and English
     * second; the region is ignored. Example: with an fr_CA locale and the map {en: Car, de:
     * Auto}, there is no fr key, so Car is returned; with {de: Auto} alone, the result is null.
     */
    fun getValueFromMap(context: Context,
                        map: Map<String, String>?): String? {
        // if map not defined, return
        if (map == null)
            return null

        // get resources
        val resources = context.resources

        // get current locale and lang key
        val locale = resources.configuration.locale
        // Only the language part is used as the map key, for example en from en_GB.
        val langKey = locale.language

        var value: String? = null
        if (map.containsKey(langKey)) {
            // there's a key in the map for current lang, return value
            value = map[langKey]
        } else {
            // there's not a key in the map for current lang, check english
            val defaultLangKey = Locale.US.language
            if (map.containsKey(defaultLangKey))
                value = map[defaultLangKey]
        }

        return value
    }

    /**
     * Each timestamp getter returns 0 when the activity or its field is null, so 0 stands for a
     * missing time.
     */
    fun getPublishTimestamp(activityObject: ActivityObject?): Long {
        return activityObject?.published ?: 0
    }

    fun getStartTimestamp(activityObject: ActivityObject?): Long {
        return activityObject?.startTime ?: 0
    }

    fun getEndTimestamp(activityObject: ActivityObject?): Long {
        return activityObject?.endTime ?: 0
    }

    /**
     * Service messages take the name of the target's attributedTo. Other activities read the
     * origin for REMOVE and the target otherwise, and use that name only when the resource type is
     * VEHICLE. A null or empty result falls back to VehicleUtils.getDefaultVehicleName. Example: a
     * REMOVE whose origin is a VEHICLE named Civic gives Civic, while a non-REMOVE activity whose
     * target has another resource type gives the default name.
     */
    fun getVehicleName(context: Context,
                       activityObject: ActivityObject): String {
        var vehicleName: String?
        val streamType = ActivityMotionStreamType.fromActivityObject(context, activityObject)
        if (streamType === ActivityMotionStreamType.SERVICE_MESSAGE) {
            // all service message have vehicle as attributed target, get name of it
            vehicleName = getTargetAttributedToName(activityObject)
        } else {
            // get resource name and type of target/origin based on if it is delete activity
            // car deleted have car as origin instead of target
            var resourceType: ResourceType? = null
            var resourceName: String? = null
            val activityType = getActivityType(activityObject)
            // A missing activity type is handled like any non-REMOVE type and reads the target.
            if (activityType == null || activityType !== ActivityObjectType.REMOVE) {
                resourceType = getTargetType(activityObject)
                resourceName = getTargetName(activityObject)
            } else {
                resourceType = getOriginType(activityObject)
                resourceName = getOriginName(activityObject)
            }

            // only a vehicle resource gives the vehicle name
            if (resourceType === ResourceType.VEHICLE) {
                vehicleName = resourceName
            } else {
                vehicleName = null
            }

            // vehicle name still not set, get default vehicle name
            if (vehicleName == null)
                vehicleName = VehicleUtils.getDefaultVehicleName(context)
        }

        // if blank, set to default vehicle name
        if (TextUtils.isEmpty(vehicleName))
            vehicleName = VehicleUtils.getDefaultVehicleName(context)

        // The !! throws only if the default name itself is null.
        return vehicleName!!
    }

    /**
     * Checks run in priority order. The stream type comes first: a service message gives the
     * target's attributedTo id, car added gives the origin id, and VIN verification gives the
     * actor id. Next, a REMOVE activity type gives the origin id, and anything else gives the
     * target id. Each early return can still be null when that part is absent.
     */
    fun getVehicleId(context: Context,
                     activityObject: ActivityObject): String? {
        var vehicleId: String?
        val streamType = ActivityMotionStreamType.fromActivityObject(context, activityObject)
        if (streamType != null) {
            when (streamType) {
                ActivityMotionStreamType.SERVICE_MESSAGE -> {
                    // all service message have vehicle as attributed target
                    vehicleId = getTargetAttributedToId(activityObject)
                    return vehicleId
                }
                ActivityMotionStreamType.CAR_ADDED -> {
                    // car added has the vehicle as origin
                    vehicleId = getOriginId(activityObject)
                    return vehicleId
                }
                ActivityMotionStreamType.VIN_VERIFICATION -> {
                    // we are checking vin, so vehicle id is actor
                    vehicleId = getActorId(activityObject)
                    return vehicleId
                }
                else -> {
                }
            }
        }

        // Reached only when the stream type is null or none of the three above, so a service
        // message never reaches the REMOVE check.
        val activityType = getActivityType(activityObject)
        if (activityType != null) {
            when (activityType) {
                ActivityObjectType.REMOVE -> {
                    // car deleted have car as origin instead of target
                    vehicleId = getOriginId(activityObject)
                    return vehicleId
                }
                else -> {
                }
            }
        }

        // otherwise the vehicle id is the target id
        vehicleId = getTargetId(activityObject)

        return vehicleId
    }

    /**
     * Returns 0 when no stream type can be derived. Trip-ended items use the end time and recalls
     * use the publish time; every other type uses the start time, and a missing field gives 0
     * through the getters.
     */
    fun getTimestamp(context: Context,
                     activityObject: ActivityObject): Long {
        val streamType = ActivityMotionStreamType.fromActivityObject(context, activityObject)
                ?: return 0

        // use the start timestamp as default
        var timestamp = ActivityObjectUtils.getStartTimestamp(activityObject)

        // if we have a different way to get timestamp for any stream types, put that here
        when (streamType) {
            ActivityMotionStreamType.TRIP_ENDED -> timestamp = ActivityObjectUtils.getEndTimestamp(activityObject)
            ActivityMotionStreamType.RECALL -> timestamp = ActivityObjectUtils.getPublishTimestamp(activityObject)
            else -> {
            }
        }

        return timestamp
    }

    fun getIcon(activityObject: ActivityObject?): Image? {
        return activityObject?.icon
    }
}
