package io.moj.motion.data.api

import io.moj.java.sdk.Query
import io.moj.java.sdk.model.EmailRequest
import io.moj.java.sdk.model.Mojio
import io.moj.java.sdk.model.Trip
import io.moj.java.sdk.model.User
import io.moj.java.sdk.model.Vehicle
import io.moj.java.sdk.model.response.ListResponse
import io.moj.java.sdk.model.response.MessageResponse
import io.moj.java.sdk.model.values.Aggregate
import io.moj.java.sdk.model.values.DiagnosticCode
import io.moj.java.sdk.model.values.DtcStatusUpdate
import io.moj.java.sdk.model.values.Email
import io.moj.java.sdk.model.values.PhoneNumber
import io.moj.java.sdk.model.values.Polyline
import io.moj.java.sdk.model.values.VinDetails
import io.moj.java.sdk.model.values.WifiRadio
import io.moj.mobile.android.motion.data.model.Geofence
import io.moj.motion.base.core.model.AccessBody
import io.moj.motion.base.core.model.CcpaStatus
import io.moj.motion.base.core.model.SellBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.QueryMap

/**
 * The REST API (version 2): the signed-in user, their vehicles, devices (mojios), trips and
 * geofences. List calls take a [Query] (top, orderBy, since, before) as query parameters.
 */
interface V2Api {

// User
    // the signed-in user
    @GET("me")
    fun getUser(): Call<User>

    @GET("users/{id}")
    fun getUser(
        @Path("id") userId: String
    ): Call<User>

    // sends the changed fields of the user
    @PUT("users/{id}")
    fun updateUser(
        @Path("id") userId: String,
        @Body user: User
    ): Call<User>

    @PUT("users/{id}/emails")
    fun updateEmail(
        @Path("id") userId: String,
        @Body emailRequest: EmailRequest
    ): Call<Email>

    /**
     * Adds the phone number (in server format, e.g. "+15551234567") to the user, or updates it;
     * with sendVerification the server sends an SMS PIN to verify it.
     */
    @PUT("users/{id}/phonenumbers/{phoneNumber}")
    fun addUpdatePhone(
        @Path("id") userId: String,
        @Path("phoneNumber") phoneNumber: String?,
        @retrofit2.http.Query("sendVerification") sendVerification: Boolean
    ): Call<PhoneNumber>

    /**
     * Verifies the user's phone number with the PIN the server sent to it by SMS (see
     * addUpdatePhone); answers with the number, now verified.
     */
    @POST("users/{id}/phonenumbers/{phoneNumber}/verify")
    fun validatePin(
        @Path("id") userId: String,
        @Path("phoneNumber") phoneNumber: String,
        @retrofit2.http.Query("pin") pin: String
    ): Call<PhoneNumber>

    @DELETE("users/{id}/phonenumbers/{phoneNumber}")
    fun deletePhone(
        @Path("id") userId: String,
        @Path("phoneNumber") phoneNumber: String?
    ): Call<MessageResponse>

// Vehicles
    @GET("vehicles")
    fun getVehicles(
        @QueryMap query: Query = Query()
    ): Call<ListResponse<Vehicle>>

    @GET("vehicles/{id}")
    fun getVehicle(
        @Path("id") vehicleId: String
    ): Call<Vehicle>

    // sends the changed fields of the vehicle
    @PUT("vehicles/{id}")
    fun updateVehicle(
        @Path("id") vehicleId: String,
        @Body vehicle: Vehicle
    ): Call<Vehicle>

    @DELETE("vehicles/{id}")
    fun deleteVehicle(
        @Path("id") vehicleId: String
    ): Call<MessageResponse>

    // joins the other vehicle (its trips and history) into this one; the other vehicle is removed
    @POST("vehicles/{id}/merge/{otherId}")
    fun mergeVehicles(
        @Path("id") vehicleId: String,
        @Path("otherId") otherVehicleId: String
    ): Call<Vehicle>

    // what the VIN of the vehicle decodes to (make, model, year, ...)
    @GET("vehicles/{id}/vin")
    fun getVehicleVinDetails(
        @Path("id") vehicleId: String
    ): Call<VinDetails>

    @GET("vehicles/{id}/trips")
    fun getVehicleTrips(
        @Path("id") vehicleId: String?,
        @QueryMap query: Query
    ): Call<ListResponse<Trip>>

    @GET("vehicles/{id}/trips/{tripId}/polyline")
    fun getTripPolyline(
        @Path("id") vehicleId: String,
        @Path("tripId") tripId: String
    ): Call<Polyline>

    // ignores or un-ignores one diagnostic trouble code of the vehicle
    @PUT("vehicles/{id}/dtcs/{code}")
    fun updateDtc(
        @Path("id") vehicleId: String?,
        @Path("code") code: String,
        @Body update: DtcStatusUpdate
    ): Call<DiagnosticCode>

    // aggregated readings of one measure (e.g. "Battery") of the vehicle
    @GET("vehicles/{id}/aggregates/{measure}")
    fun getAggregate(
        @Path("id") vehicleId: String,
        @Path("measure") measure: String,
        @QueryMap query: Query
    ): Call<ListResponse<Aggregate>>

// Devices
    @GET("mojios")
    fun getMojios(
        @QueryMap query: Query
    ): Call<ListResponse<Mojio>>

    // claims the device with the body's IMEI for the user (refused when another account holds it)
    @POST("mojios")
    fun claimMojio(
        @Body mojio: Mojio
    ): Call<Mojio>

    // replaces the Wi-Fi hotspot settings (on/off, SSID, password) of a device
    @PUT("mojios/{id}/wifiradio")
    fun updateWifiRadio(
        @Path("id") mojioId: String,
        @Body wifiRadio: WifiRadio
    ): Call<MessageResponse>

// Geofences
    @GET("geofences")
    fun getGeofences(): Call<ListResponse<Geofence>>

    @POST("geofences")
    fun createGeofence(
        @Body geofence: Geofence
    ): Call<Geofence>

    @PUT("geofences/{id}")
    fun updateGeofence(
        @Path("id") geofenceId: String,
        @Body geofence: Geofence
    ): Call<Geofence>

    @DELETE("geofences/{id}")
    fun deleteGeofence(
        @Path("id") geofenceId: String
    ): Call<MessageResponse>

// Privacy (CCPA)
    // whether the user has opted out of the sale of their data
    @GET("users/{id}/ccpa")
    fun getCcpaStatus(
        @Path("id") userId: String?
    ): Call<CcpaStatus>

    @PUT("users/{id}/ccpa")
    fun setSellStatus(
        @Path("id") userId: String?,
        @Body body: SellBody?
    ): Call<Unit>

    // a request for a copy of the user's data, or for its deletion, as the body says
    @POST("users/{id}/ccpa/requests")
    fun privacyRequest(
        @Path("id") userId: String?,
        @Body body: AccessBody
    ): Call<Unit>
}
