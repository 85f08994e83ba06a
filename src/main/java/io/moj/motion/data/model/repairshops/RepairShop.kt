package io.moj.motion.data.model.repairshops

import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName

/**
 * A repair shop near a location, as the repair shop search returns it. Its details are fetched
 * separately with its [id].
 */
data class RepairShop(
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("address")
    val address: String? = null,
    @SerializedName("latitude")
    val latitude: Double? = null,
    @SerializedName("longitude")
    val longitude: Double? = null,
    /**
     * From the user's location given with the search, in the user's distance unit.
     */
    @SerializedName("distance")
    val distance: Double? = null,
    /**
     * Average of the ratings, from 0 to 5; null when the shop has none.
     */
    @SerializedName("averageRating")
    val averageRating: Double? = null,
    @SerializedName("ratingCount")
    val ratingCount: Int? = null
) {
    /**
     * The shop's position, or null when its coordinates are unknown.
     */
    fun toLatLng(): LatLng? {
        val latitude = latitude ?: return null
        val longitude = longitude ?: return null
        return LatLng(latitude, longitude)
    }
}
