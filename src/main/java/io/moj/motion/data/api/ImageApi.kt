package io.moj.motion.data.api

import io.moj.motion.base.core.model.vehicles.TireScanStatus
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The image server of the environment (the images the app stores there are read back through
 * imagesRetrievalApiUrl). Its OkHttp client signs every call with ImageApiInterceptor and allows
 * long uploads.
 */
interface ImageApi {

    // reads the photo of one tire of the vehicle and answers with what the scan found
    @Multipart
    @POST("vehicles/{id}/tires/scan")
    fun processTirePhoto(
        @Path("id") vehicleId: String,
        @Query("tireLocation") tireLocation: String,
        @Part photo: MultipartBody.Part
    ): Call<TireScanStatus>
}
