package io.moj.mobile.android.motion.util

import android.content.Context
import android.location.LocationManager
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.RectangularBounds
import com.google.maps.android.SphericalUtil
import io.moj.java.sdk.model.values.Location
import io.moj.motion.base.core.model.MojioLatLng

/**
 * Checks and conversions for the positions the app shows: Mojio locations, map coordinates,
 * geocoder addresses and the device's own location settings.
 */
object LocationUtils {

    private const val HEADING_NORTH = 0.0
    private const val HEADING_EAST = 90.0
    private const val HEADING_SOUTH = 180.0
    private const val HEADING_WEST = 270.0
    private const val METERS_PER_KILOMETER = 1000.0

    /**
     * A location is valid when both its latitude and longitude are set. Callers may unwrap lat
     * and lng after this returns true.
     */
    fun isValid(location: Location?): Boolean =
        location?.lat != null && location.lng != null

    /**
     * The location's coordinates, or null unless both are set.
     */
    fun fromMojioLocation(location: Location?): MojioLatLng? {
        val lat = location?.lat ?: return null
        val lng = location.lng ?: return null
        return MojioLatLng(lat.toDouble(), lng.toDouble())
    }

    /**
     * Whether the location comes from a GPS fix: both coordinates are set and they are not 0,0,
     * which is what a device reports before its first fix.
     */
    fun isGPSLocked(location: Location): Boolean {
        val lat = location.lat ?: return false
        val lng = location.lng ?: return false
        return lat != 0f || lng != 0f
    }

    /**
     * Distance in metres between two points, measured on the WGS84 ellipsoid.
     */
    fun distanceBetween(from: LatLng, to: LatLng): Float {
        val results = FloatArray(1)
        android.location.Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results)
        return results[0]
    }

    /**
     * The address of a location as text: its formatted address when it has one, otherwise the
     * house number and road, e.g. "12 Main St" (or only the road). Null when the location, its
     * address or both of those parts are missing.
     */
    fun formatAddress(location: Location?): String? {
        val address = location?.address ?: return null
        if (!address.formattedAddress.isNullOrEmpty()) {
            return address.formattedAddress
        }
        if (address.road.isNullOrEmpty()) {
            return null
        }
        return listOfNotNull(address.houseNumber?.takeIf { it.isNotEmpty() }, address.road)
            .joinToString(" ")
    }

    /**
     * Joins the address lines of a geocoder result with ", ", e.g. "17 Main St, Riverside, CA,
     * USA". Null when the result has no address line.
     */
    fun getFormattedAddress(address: android.location.Address): String? {
        val lines = (0..address.maxAddressLineIndex).mapNotNull { address.getAddressLine(it) }
        return if (lines.isEmpty()) null else lines.joinToString(", ")
    }

    /**
     * Whether the device can give a location at all: the GPS or the network provider is on.
     */
    fun isLocationManagerEnabled(context: Context): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    /**
     * Whether location is in high-accuracy mode: the GPS and the network provider are both on.
     */
    fun isLocationManagerEnabledWithHighAccuracy(context: Context): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    /**
     * A rectangle centred on [center] that reaches [latitudeRadiusKm] kilometres north and south
     * of it and [longitudeRadiusKm] kilometres east and west of it.
     */
    fun buildRectangularBounds(center: LatLng, latitudeRadiusKm: Double, longitudeRadiusKm: Double): RectangularBounds {
        val latitudeRadiusMeters = latitudeRadiusKm * METERS_PER_KILOMETER
        val longitudeRadiusMeters = longitudeRadiusKm * METERS_PER_KILOMETER
        val north = SphericalUtil.computeOffset(center, latitudeRadiusMeters, HEADING_NORTH)
        val south = SphericalUtil.computeOffset(center, latitudeRadiusMeters, HEADING_SOUTH)
        val east = SphericalUtil.computeOffset(center, longitudeRadiusMeters, HEADING_EAST)
        val west = SphericalUtil.computeOffset(center, longitudeRadiusMeters, HEADING_WEST)
        return RectangularBounds.newInstance(
            LatLng(south.latitude, west.longitude),
            LatLng(north.latitude, east.longitude)
        )
    }
}
