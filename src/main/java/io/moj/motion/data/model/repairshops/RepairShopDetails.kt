package io.moj.motion.data.model.repairshops

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

/**
 * What a repair shop offers beyond its search entry: phone, amenities, opening hours and photos.
 */
data class RepairShopDetails(
    @SerializedName("phone")
    val phone: String? = null,
    @SerializedName("amenities")
    val amenities: List<String>? = null,
    @SerializedName("openingHours")
    val openingHours: OpeningHours? = null,
    @SerializedName("backgroundUrl")
    val backgroundUrl: String? = null,
    @SerializedName("pictureUrls")
    val pictureUrls: List<String>? = null
) {
    /**
     * The week of the shop: one entry per open day.
     */
    data class OpeningHours(
        @SerializedName("hours")
        val hours: ArrayList<WorkingHours>? = null
    )
}
