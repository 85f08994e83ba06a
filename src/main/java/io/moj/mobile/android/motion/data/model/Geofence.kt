package io.moj.mobile.android.motion.data.model

import com.google.gson.annotations.SerializedName

/**
 * A geofence of the user, with the assets it watches and its notification settings.
 */
class Geofence {

    @SerializedName("Id")
    var id: String? = null

    @SerializedName("Name")
    var name: String? = null

    /** Ids of the assets (vehicles) the geofence applies to; empty when none is chosen yet. */
    @SerializedName("AssetIds")
    var assetIds: List<String>? = null

    @SerializedName("Notification")
    var notification: Notification? = null

    /** The area watched: a circle around a place. */
    @SerializedName("Region")
    var region: Region? = null

    class Region {
        @SerializedName("Lat")
        var lat: Double? = null

        @SerializedName("Lng")
        var lng: Double? = null

        /** In metres. */
        @SerializedName("Radius")
        var radius: Double? = null
    }

    class Notification {
        /** The sound played for this geofence's notifications. */
        @SerializedName("Sound")
        var sound: String? = null
    }
}
