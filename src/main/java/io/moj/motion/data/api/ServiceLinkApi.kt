/*
 * Declares the Retrofit endpoints for fuel station searches and for repair shops and estimates.
 * Each returns a Call that sends nothing until it is executed or enqueued. Optional values default
 * in the signatures: the station search radius, the fuel type to sort by, and the debug value that
 * is attached to each request as its OkHttp tag. Fuel searches return a list of station lists, and
 * shop searches return a list of shop lists.
 */
package io.moj.motion.data.api

import io.moj.motion.base.core.model.opis.GasStation
import io.moj.motion.base.core.model.opis.SortByProduct
import io.moj.motion.data.model.repairpal.RepairEstimate
import io.moj.motion.data.model.repairshops.RepairShop
import io.moj.motion.data.model.repairshops.RepairShopDetails
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Tag

interface ServiceLinkApi {

    /**
     * This is the default radius for the location-based station search.
     */
    companion object {
        // 5 miles expressed in kilometres
        const val MILES_RANGE_IN_KM = 8.04672
    }

// Fuel
    @GET("/Fuel/stations/location")
    fun getStationsByLocation(
        @Query("latitude") latitude: Double,
        @Query("longitude") longitude: Double,
        @Query("userLatitude") userLatitude: Double?,
        @Query("userLongitude") userLongitude: Double?,
        @Query("radiusKilometers") radius: Double = MILES_RANGE_IN_KM,
        @Query("sortByFuelType") sortByProduct: Int = SortByProduct.Unleaded.ordinal,
        @Tag debug: DebugInfo? = DEFAULT_DEBUG_INFO
    ): Call<List<List<GasStation>>>

    /**
     * As in all three fuel queries, the fuel type is sent as the SortByProduct ordinal, Unleaded
     * by default, so reordering that enum changes the number the server receives.
     */
    @GET("/Fuel/stations/postalCode")
    fun getStationsByPostalCode(
        @Query("postalCode") postalCode: String,
        @Query("sortByFuelType") sortByProduct: Int = SortByProduct.Unleaded.ordinal,
        @Tag debug: DebugInfo? = DEFAULT_DEBUG_INFO
    ): Call<List<List<GasStation>>>

    @GET("/Fuel/stations/region")
    fun getStationsByRegion(
        @Query("city") city: String,
        @Query("state") state: String,
        @Query("sortByFuelType") sortByProduct: Int = SortByProduct.Unleaded.ordinal,
        @Tag debug: DebugInfo? = DEFAULT_DEBUG_INFO
    ): Call<List<List<GasStation>>>

    /**
     * Here the radius is an Int of whole kilometres with no default, unlike the Double radius of
     * the fuel station search.
     */
    @GET("/Repairs/shops")
    fun getRepairShops(
        @Query("latitude") latitude: Double?,
        @Query("longitude") longitude: Double,
        @Query("radiusKilometers") radiusKilometers: Int,
        @Query("userLatitude") userLatitude: Double?,
        @Query("userLongitude") userLongitude: Double,
        @Tag debug: DebugInfo? = DEFAULT_DEBUG_INFO
    ): Call<List<List<RepairShop>>>

    @GET("/Repairs/shops/{id}")
    fun getRepairShopDetails(
        @Path("id") shopId: String?,
        @Tag debug: DebugInfo? = DEFAULT_DEBUG_INFO
    ): Call<RepairShopDetails>

    /**
     * The repair estimate for a trouble code of the vehicle of [vin], with the shops within the
     * radius (whole kilometres) of the point that do the repair.
     */
    @GET("/Repairs/estimate")
    fun getRepairEstimate(
        @Query("code") code: String,
        @Query("vin") vin: String?,
        @Query("latitude") latitude: Double,
        @Query("longitude") longitude: Double,
        @Query("radiusKilometers") radiusKilometers: Int,
        @Tag debug: DebugInfo? = DEFAULT_DEBUG_INFO
    ): Call<RepairEstimate>
}
