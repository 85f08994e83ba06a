package io.moj.motion.data.api

import io.moj.motion.base.core.model.AllstateActiveRequestResponse
import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * Roadside assistance requests of the user and the payment methods kept for paid services.
 */
interface ServicesApi {

// Roadside assistance
    // the user's requests that are still open
    @GET("requests/active")
    fun getActiveServices(): Call<List<AllstateActiveRequestResponse>>

    @DELETE("requests/{id}")
    fun cancelRequest(
        @Path("id") requestId: String
    ): Call<Void>

// Payment
    @DELETE("payment-methods/{id}")
    fun deletePaymentMethod(
        @Path("id") paymentMethodId: String
    ): Call<Void>
}
