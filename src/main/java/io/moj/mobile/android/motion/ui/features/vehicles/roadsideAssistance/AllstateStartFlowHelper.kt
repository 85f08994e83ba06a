/*
 * Fetches the user's roadside benefits and turns the vehicle plus the credits left into a first
 * AllstateRequest. The result comes back only through Listener and often after startFlow has
 * returned. A transport failure passes its own throwable to onApiGetError. A non-2xx answer
 * becomes an IOException carrying the HTTP code. A missing services API becomes an
 * IllegalStateException.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.roadsideAssistance

import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.data.model.DecoratedVehicle
import io.moj.motion.base.core.model.AllstateBenefits
import io.moj.motion.base.core.model.AllstateRequest
import io.moj.motion.base.core.model.MojioLatLng
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException

/**
 * Starts the digital roadside flow for a vehicle: it asks the roadside service for the user's
 * benefits left and builds the first request from the vehicle and them.
 */
class AllstateStartFlowHelper(
    private val listener: Listener,
    private val mojioClient: MojioClient,
    private val vehicle: DecoratedVehicle
) {

    interface Listener {
        fun onApiGetSuccess(initialAllstateRequest: AllstateRequest)
        fun onApiGetError(throwable: Throwable)
    }

    fun startFlow() {
        val call = mojioClient.servicesApi?.getBenefits()
        // With no services API there is nothing to enqueue, so the error reaches the listener
        // synchronously, before startFlow returns.
        if (call == null) {
            listener.onApiGetError(IllegalStateException("No roadside service configured"))
            return
        }
        call.enqueue(object : Callback<AllstateBenefits> {
            override fun onResponse(
                call: Call<AllstateBenefits>,
                response: Response<AllstateBenefits>
            ) {
                if (response.isSuccessful) {
                    // A 2xx answer with no body, or with null credits, yields 0 credits, which
                    // RoadsideAssistanceActivity.showRequest treats as no benefits left, leading
                    // to the paid request form.
                    listener.onApiGetSuccess(buildInitialRequest(response.body()?.credits ?: 0))
                } else {
                    listener.onApiGetError(IOException("Roadside service answered " + response.code()))
                }
            }

            override fun onFailure(call: Call<AllstateBenefits>, t: Throwable) {
                listener.onApiGetError(t)
            }
        })
    }

    /**
     * make, model and year stay null when the vehicle has no vinDetails.
     */
    private fun buildInitialRequest(credits: Int): AllstateRequest {
        val v = vehicle.vehicle
        val details = v.vinDetails
        return AllstateRequest(
            vehicleId = v.id,
            vin = v.vin,
            make = details?.make,
            model = details?.model,
            year = details?.year,
            credits = credits
        ).apply {
            v.location?.let { location ->
                val lat = location.lat
                val lng = location.lng
                // The location is set only when both coordinates exist; otherwise
                // serviceRequestInfo.location is left as the constructor built it.
                if (lat != null && lng != null) {
                    serviceRequestInfo.location = MojioLatLng(lat.toDouble(), lng.toDouble())
                }
            }
        }
    }
}
