package io.moj.motion.data.model.repairpal

import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName

/**
 * A repair shop offering the service: its name, address, rating (0 to 5), amenities and location.
 */
data class ServiceDescription(
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("displayAddress")
    val displayAddress: String? = null,
    @SerializedName("rating")
    val rating: Double? = null,
    @SerializedName("amenities")
    val amenities: List<String>? = null,
    @SerializedName("location")
    val location: ServiceLocation? = null
) {

    data class ServiceLocation(
        @SerializedName("latitude")
        val latitude: Double? = null,
        @SerializedName("longitude")
        val longitude: Double? = null
    )
}

/**
 * A missing coordinate counts as 0.
 */
fun ServiceDescription.ServiceLocation.toLatLng(): LatLng = LatLng(latitude ?: 0.0, longitude ?: 0.0)
