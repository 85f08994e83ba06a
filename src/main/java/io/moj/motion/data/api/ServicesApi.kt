package io.moj.motion.data.api

import io.moj.java.sdk.model.response.DataResponse
import io.moj.mobile.android.motion.data.model.payment.PaymentCardRequest
import io.moj.mobile.android.motion.data.model.payment.PaymentMethod
import io.moj.motion.base.core.model.AllstateActiveRequestResponse
import io.moj.motion.base.core.model.AllstateBenefits
import io.moj.motion.base.core.model.AllstateRequestResponse
import io.moj.motion.base.core.model.AllstateServiceRequestInfo
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Roadside assistance requests of the user and the payment methods kept for paid services.
 */
interface ServicesApi {

// Roadside assistance
    // a new request for help; the answer carries the id it was given
    @POST("requests")
    fun requestService(
        @Body serviceRequestInfo: AllstateServiceRequestInfo
    ): Call<AllstateRequestResponse>

    // the user's requests that are still open
    @GET("requests/active")
    fun getActiveServices(): Call<List<AllstateActiveRequestResponse>>

    @DELETE("requests/{id}")
    fun cancelRequest(
        @Path("id") requestId: String
    ): Call<Void>

    // the covered services the user has left; a request sent while some are left uses one
    @GET("benefits")
    fun getBenefits(): Call<AllstateBenefits>

// Payment
    @GET("payment-methods")
    fun getPaymentMethods(): Call<DataResponse<PaymentMethod>>

    // a new card; the answer is the payment method made of it
    @POST("payment-methods")
    fun addPaymentMethod(
        @Body card: PaymentCardRequest
    ): Call<PaymentMethod>

    @DELETE("payment-methods/{id}")
    fun deletePaymentMethod(
        @Path("id") paymentMethodId: String
    ): Call<Void>
}
