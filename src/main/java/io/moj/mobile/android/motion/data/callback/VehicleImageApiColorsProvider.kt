/*
 * Fetches vehicle descriptions for a year, model and make through the SF API and reports them to a
 * Listener. The context and listener are held by weak references, and so is the provider inside
 * its private GetVehiclesCallback, so once an owner is collected the result is silently dropped.
 * getColorList checks canExecute first; the Retrofit callback then sends the body to
 * onVehiclesLoaded or the throwable to onFailure, and both end at the listener.
 */
package io.moj.mobile.android.motion.data.callback

import android.content.Context
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.util.weak
import io.moj.mobile.module.utility.android.extension.getTAG
import io.moj.motion.base.core.model.vehicles.VehicleSimpleDescription
import io.moj.motion.base.helper.supportsVehicleImageApi
import io.moj.motion.data.api.SFApi
import retrofit2.Call
import retrofit2.Response

class VehicleImageApiColorsProvider(context: Context, private val mojioClient: MojioClient, listener: Listener) {
    private val context: Context? by weak(context)
    private val listener: Listener? by weak(listener)

    private class GetVehiclesCallback(parent: VehicleImageApiColorsProvider) :
        LoggingCallback<List<VehicleSimpleDescription>>(
            parent.context,
            parent.listener?.getTAG()
        ) {

        private val parent: VehicleImageApiColorsProvider? by weak(parent)

        override fun onCallbackFailure(call: Call<List<VehicleSimpleDescription>>, t: Throwable) {
            parent?.onFailure(t)
        }

        override fun onCallbackResponse(call: Call<List<VehicleSimpleDescription>>, response: Response<List<VehicleSimpleDescription>>) {
            // A missing body arrives as null and is reported through onVehiclesLoaded as the
            // empty-vehicles failure.
            parent?.onVehiclesLoaded(response.body() as List<VehicleSimpleDescription>?)
        }
    }

    interface Listener {
        fun onApiGetColorsSuccess(colors: List<VehicleSimpleDescription>)
        fun onApiGetColorsError(throwable: Throwable)
    }

    fun canExecute(): Boolean {
        return context?.supportsVehicleImageApi() == true
    }

    fun getColorList(vehicleYear: String, vehicleModel: String, vehicleMake: String) {
        if (canExecute()) {
            // If sfApi is null, no request is sent and the listener is never called.
            mojioClient.sfApi?.vehicles(vehicleYear, vehicleModel, vehicleMake)?.enqueue(GetVehiclesCallback(this))
        } else {
            onFailure(IllegalStateException("VehicleImageAPI is not supported"))
        }
    }

    private fun onVehiclesLoaded(vehicleDescriptions: List<VehicleSimpleDescription>?) {
        when {
            // An empty but non-null list still counts as success; only null is reported as an
            // error.
            vehicleDescriptions != null -> listener?.onApiGetColorsSuccess(vehicleDescriptions)
            else -> onFailure(IllegalStateException("Vehicles are empty"))
        }
    }

    private fun onFailure(throwable: Throwable) {
        listener?.onApiGetColorsError(throwable)
    }
}
