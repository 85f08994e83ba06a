package io.moj.motion.data.api

import io.moj.java.sdk.model.Trip
import io.moj.java.sdk.model.values.SpeedingViolation
import io.moj.motion.data.cache.timeline.ExportTripParams
import io.moj.motion.data.cache.timeline.TimelineEntities
import io.moj.motion.data.cache.timeline.TripDetails
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The timeline of an asset (vehicle): its trips and events, newest first, a page at a time. A
 * page is asked for with the paging links of the previous one ("to" for older entries, "from" for
 * newer ones).
 */
interface TimelineApi {

    @GET("vehicles/{assetId}/timeline")
    suspend fun getTimelineEntities(
        @Path("assetId") assetId: String,
        @Query("to") nextUrl: String? = null,
        @Query("top") top: Int
    ): TimelineEntities

    // the entities changed since the last modification time lmt
    @GET("vehicles/{assetId}/timeline/sync")
    suspend fun syncTimelineEntities(
        @Path("assetId") assetId: String,
        @Query("lmt") lmt: String
    ): TimelineEntities

    // only the entities with one of the reason codes (trip tags)
    @GET("vehicles/{assetId}/timeline")
    suspend fun getFilteredTimelineEntities(
        @Path("assetId") assetId: String,
        @Query("to") nextUrl: String?,
        @Query("from") previousUrl: String?,
        @Query("top") top: Int,
        @Query("reasonCodes") reasonCodes: List<String>
    ): TimelineEntities

    // answers with the trip's tags
    @PUT("vehicles/{vehicleId}/trips/{tripId}/tags/{tag}")
    suspend fun setTripTag(
        @Path("tripId") tripId: String,
        @Path("tag") tag: String,
        @Path("vehicleId") vehicleId: String
    ): MutableList<String>

    @DELETE("vehicles/{vehicleId}/trips/{tripId}/tags/{tag}")
    suspend fun deleteTripTag(
        @Path("tripId") tripId: String?,
        @Path("tag") tag: String,
        @Path("vehicleId") vehicleId: String
    )

    // changes the business-expensing details (purpose, notes) of the trip
    @PATCH("trips/{tripId}")
    suspend fun patchTripDetails(
        @Path("tripId") tripId: String,
        @Body tripDetails: TripDetails
    )

    // asks for a report of the trips (e.g. as a PDF), which the server sends to the user
    @POST("trips/export")
    suspend fun exportTrip(
        @Body params: ExportTripParams
    )

    @GET("trips/{tripId}")
    suspend fun getVehicleTrip(
        @Path("tripId") tripId: String?
    ): Trip

    @GET("vehicles/{assetId}/trips/{tripId}/speeding-violations")
    suspend fun getTripSpeedingViolations(
        @Path("assetId") assetId: String,
        @Path("tripId") tripId: String
    ): List<SpeedingViolation>
}
