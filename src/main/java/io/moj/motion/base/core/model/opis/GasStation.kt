package io.moj.motion.base.core.model.opis

import com.google.gson.annotations.SerializedName

/**
 * A gas station with its latest fuel prices, as the fuel service (ServiceLinkApi, the fuel
 * recommendation of SFApi) returns it. A price of 0 means the station has no price for that fuel;
 * each price date is the time of the price in epoch milliseconds. Every field has a default, so
 * Gson leaves a missing price at 0 and a missing text at null.
 */
data class GasStation(
    @SerializedName("stationName")
    val stationName: String? = null,
    @SerializedName("address1")
    val address1: String? = null,
    @SerializedName("city")
    val city: String? = null,
    @SerializedName("state")
    val state: String? = null,
    @SerializedName("phone")
    val phone: String? = null,
    @SerializedName("latitude")
    val latitude: Double? = null,
    @SerializedName("longitude")
    val longitude: Double? = null,
    /**
     * From the user's location given with the request, in the user's distance unit; null when no
     * user location was given.
     */
    @SerializedName("distanceToStation")
    val distanceToStation: Double? = null,
    @SerializedName("unleadedPrice")
    val unleadedPrice: Float = 0f,
    @SerializedName("unleadedDate")
    val unleadedDate: Long = 0,
    @SerializedName("midGradePrice")
    val midGradePrice: Float = 0f,
    @SerializedName("midGradeDate")
    val midGradeDate: Long = 0,
    @SerializedName("premiumPrice")
    val premiumPrice: Float = 0f,
    @SerializedName("premiumDate")
    val premiumDate: Long = 0,
    @SerializedName("dieselPrice")
    val dieselPrice: Float = 0f,
    @SerializedName("dieselDate")
    val dieselDate: Long = 0
) : java.io.Serializable
