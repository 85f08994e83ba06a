package io.moj.motion.data.api

import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Calls made outside the signed-in session: each one carries the Authorization header it is given
 * (e.g. "Bearer <token>" of a fresh login with a wider scope).
 */
interface RestrictedMojioApi {

    // deletes the user's account; permanent also erases the user's data
    @DELETE("users/{id}")
    fun deleteAccount(
        @Path("id") userId: String,
        @Header("Authorization") authorization: String,
        @Query("permanent") permanent: Boolean
    ): Call<Void>
}
