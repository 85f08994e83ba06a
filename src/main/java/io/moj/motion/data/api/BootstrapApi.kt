package io.moj.motion.data.api

import io.moj.motion.data.model.bootstrap.DeviceInfo
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * Registration of this phone as a terminal of the user, with its push ids, language and units.
 * The server gives each registration a terminal UUID.
 */
interface BootstrapApi {

    // answers with the registration, including its new terminal UUID
    @POST("terminals")
    suspend fun registerDeviceInfo(
        @Body deviceInfo: DeviceInfo
    ): DeviceInfo

    @GET("terminals/{terminalUUID}")
    suspend fun getDeviceInfo(
        @Path("terminalUUID") terminalUUID: String
    ): DeviceInfo

    @PUT("terminals/{terminalUUID}")
    suspend fun updatedDevice(
        @Path("terminalUUID") terminalUUID: String?,
        @Body deviceInfo: DeviceInfo
    ): DeviceInfo

    @DELETE("terminals/{terminalUUID}")
    suspend fun deleteDevice(
        @Path("terminalUUID") terminalUUID: String
    )
}
