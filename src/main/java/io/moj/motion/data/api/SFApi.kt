package io.moj.motion.data.api

import io.moj.java.sdk.model.Trip
import io.moj.java.sdk.model.response.DataResponse
import io.moj.java.sdk.model.response.MessageResponse
import io.moj.java.sdk.model.stream.Settings
import io.moj.motion.base.core.model.ServiceSchedule
import io.moj.motion.base.core.model.UpdatedServiceSchedule
import io.moj.motion.base.core.model.opis.GasStation
import io.moj.motion.base.core.model.vehicles.Model
import io.moj.motion.base.core.model.vehicles.VehicleSimpleDescription
import io.moj.motion.data.model.glovebox.Document
import io.moj.motion.data.model.sos.SosContact
import io.moj.motion.data.model.vehicles.CompletedMaintenance
import io.moj.motion.data.model.vehicles.TireScan
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The vehicle services API: trips, notification settings, service schedules, fuel
 * recommendations, emergency (SOS) messages, glovebox documents and the catalog of vehicle
 * pictures.
 */
interface SFApi {

// Trips
    @GET("trips/{id}")
    fun getVehicleTrip(
        @Path("id") tripId: String?
    ): Call<Trip>

// Notification settings
    // which activities of the vehicle are notified
    @GET("vehicles/{id}/activity-settings")
    fun getVehicleActivitySettings(
        @Path("id") vehicleId: String
    ): Call<Settings>

    @PUT("vehicles/{id}/activity-settings")
    fun updateVehicleActivitySettings(
        @Path("id") vehicleId: String,
        @Body settings: Settings?
    ): Call<MessageResponse>

// Maintenance
    @GET("vehicles/{id}/service-schedule")
    fun getServiceSchedules(
        @Path("id") vehicleId: String
    ): Call<ServiceSchedule>

    // marks services of a schedule interval as done
    @PUT("vehicles/{id}/service-schedule")
    fun updateServiceSchedule(
        @Path("id") vehicleId: String,
        @Body updatedServiceSchedule: UpdatedServiceSchedule
    ): Call<ServiceSchedule>

    // the services done on the vehicle
    @GET("vehicles/{id}/service-schedule/completed")
    fun getCompletedServices(
        @Path("id") vehicleId: String
    ): Call<List<CompletedMaintenance?>>

// Fuel
    // the station recommended for the vehicle's next fill-up; no content when there is none
    @GET("vehicles/{id}/intelligent-fuel")
    fun getIntelligentFuel(
        @Path("id") vehicleId: String?
    ): Call<GasStation>

    // asks the server to send the vehicle's smart fuel notification now
    @POST("vehicles/{id}/intelligent-fuel/notification")
    fun pokeSmartFuelNotification(
        @Path("id") vehicleId: String,
        @Query("mojioId") mojioId: String
    ): Call<Unit>

// SOS
    @GET("sos/contacts")
    fun getSosContacts(): Call<Array<SosContact>>

    @POST("sos/contacts")
    fun addSosContact(
        @Body contact: SosContact
    ): Call<SosContact>

    @PUT("sos/contacts/{id}")
    fun updateSosContact(
        @Path("id") contactId: String,
        @Body contact: SosContact
    ): Call<SosContact>

    @DELETE("sos/contacts/{id}")
    fun deleteSosContact(
        @Path("id") contactId: String
    ): Call<Void>

    // sends the emergency message about the vehicle to the user's SOS contacts
    @POST("vehicles/{id}/sos")
    fun sendSos(
        @Path("id") vehicleId: String?
    ): Call<Void>

// Glovebox
    @DELETE("documents/{id}")
    fun deleteDocument(
        @Path("id") documentId: String
    ): Call<Void>

    @PUT("documents/{id}")
    fun updateDocument(
        @Path("id") documentId: String,
        @Body document: Document
    ): Call<Document>

    @GET("documents/{id}")
    fun getDocument(
        @Path("id") documentId: String
    ): Call<Document>

    // stores a new document of the vehicle; the photo, when there is one, goes in the same request
    @Multipart
    @POST("vehicles/{id}/documents")
    fun createDocument(
        @Path("id") vehicleId: String,
        @Part("document") document: Document,
        @Part photo: MultipartBody.Part?
    ): Call<Document>

    // the vehicle's documents of the given types (server keys)
    @GET("vehicles/{id}/documents")
    fun getDocuments(
        @Path("id") vehicleId: String,
        @Query("type") documentTypes: List<String>
    ): Call<DataResponse<Document>>

    // the tire scans kept among the vehicle's documents, of one tire when tireLocation is given
    @GET("vehicles/{id}/documents")
    fun getTireScans(
        @Path("id") vehicleId: String,
        @Query("type") documentType: String,
        @Query("tireLocation") tireLocation: String?
    ): Call<DataResponse<TireScan>>

// Vehicle picture catalog
    @GET("catalog/years")
    fun years(): Call<List<String>>

    @GET("catalog/makes")
    fun makes(): Call<List<String>>

    @GET("catalog/models")
    fun models(
        @Query("make") make: String,
        @Query("year") year: String
    ): Call<List<Model>>

    // the pictures (one per colour) of the vehicle
    @GET("catalog/vehicles")
    fun vehicles(
        @Query("year") year: String,
        @Query("model") model: String,
        @Query("make") make: String
    ): Call<List<VehicleSimpleDescription>>

// Emergency (automatic crash detection)
    // stops the emergency call the server is about to place for a detected crash
    @POST("emergency/incidents/{id}/cancel")
    fun cancelEmergencyIncident(
        @Path("id") incidentId: String
    ): Call<Void>

    // asks for the emergency call at once, without waiting for the countdown to end
    @POST("emergency/incidents/{id}/call")
    fun requestEmergencyCall(
        @Path("id") incidentId: String
    ): Call<Void>
}
