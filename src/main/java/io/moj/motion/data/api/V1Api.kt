package io.moj.motion.data.api

import io.moj.java.sdk.model.response.DataResponse
import io.moj.java.sdk.model.values.StorageEntry
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * The key/value storage of a resource, e.g. of a user: endPoint "users" (Resource.USER.path) and
 * the user's id. A value is a string (often JSON written by the app); it travels as a JSON string.
 */
interface V1Api {

    // all the storage entries of the resource
    @GET("{endPoint}/{id}/storage")
    fun getStorage(
        @Path("endPoint") endPoint: String,
        @Path("id") id: String?
    ): Call<DataResponse<StorageEntry>>

    // the value stored under the key; 404 when there is none
    @GET("{endPoint}/{id}/storage/{key}")
    fun getStorageValue(
        @Path("endPoint") endPoint: String,
        @Path("id") id: String?,
        @Path("key") key: String
    ): Call<String>

    // stores the value under the key and answers with the stored value
    @PUT("{endPoint}/{id}/storage/{key}")
    fun updateStorage(
        @Path("endPoint") endPoint: String,
        @Path("id") id: String?,
        @Path("key") key: String,
        @Body data: String
    ): Call<String>
}
