/*
 * Builds the arguments for a map notification about a geofence crossing, while the display is
 * inherited unchanged from MapNotificationDetailFragment. newArguments fixes some of the map
 * arguments (no subtitle, no extra description, address shown when present, online set) and
 * appends the geofence's centre, radius and outline string under their own keys.
 */
package io.moj.mobile.android.motion.ui.settings.notifications.details

import android.os.Bundle
import com.google.android.gms.maps.model.LatLng

/**
 * A vehicle entered or left a geofence: shown like a map notification at the vehicle's place. The
 * geofence's centre, radius and outline travel with the arguments.
 */
class GeofenceNotificationDetailFragment : MapNotificationDetailFragment() {

    companion object {
        const val ARG_GEOFENCE_LOCATION = "ARG_GEOFENCE_LOCATION"
        const val ARG_GEOFENCE_RADIUS = "ARG_GEOFENCE_RADIUS"
        const val ARG_GEOFENCE_POLYLINE = "ARG_GEOFENCE_POLYLINE"

        /**
         * The positional values after the title fill, in order, the subtitle, the show-address
         * flag, the address, the extra description and the online flag.
         */
        fun newArguments(
            assetId: String,
            screenTitle: String,
            assetName: String,
            assetLocation: LatLng,
            geofenceLatLng: LatLng?,
            geofenceRadius: Double,
            geofencePolyline: String?,
            timestamp: Long,
            notificationTitle: String,
            notificationAddress: String?
        ): Bundle = MapNotificationDetailFragment.newArguments(
            assetId,
            screenTitle,
            assetName,
            assetLocation,
            timestamp,
            notificationTitle,
            null,
            true,
            notificationAddress,
            null,
            true
        ).apply {
            // The centre and outline may be null and are stored as null, so any reader must treat
            // both as optional.
            putParcelable(ARG_GEOFENCE_LOCATION, geofenceLatLng)
            putDouble(ARG_GEOFENCE_RADIUS, geofenceRadius)
            putString(ARG_GEOFENCE_POLYLINE, geofencePolyline)
        }
    }
}
