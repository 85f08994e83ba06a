package io.moj.motion.data.api

import io.moj.java.sdk.model.push.Observer
import io.moj.java.sdk.model.response.MessageResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * Push notifications: observers say which changes of a resource are pushed, and through which
 * transport (e.g. "gcm://<token>" for Firebase messaging on this device).
 */
interface PushNotificationApi {

    // creates or replaces the observer stored under the key for the resource (e.g. "activities")
    @PUT("{resource}/observers/{key}")
    fun updateObserver(
        @Path("resource") resource: String,
        @Path("key") key: String,
        @Body observer: Observer
    ): Call<Observer>

    // stops pushing through the transport (e.g. "gcm://<token>") on every observer of the user
    @DELETE("transports/{transport}")
    fun deleteTransport(
        @Path("transport") transport: String
    ): Call<MessageResponse>
}
