/*
 * Looks up a single address for a coordinate on a background thread and hands the formatted text
 * back on the main thread. doInBackground resolves it through getAddress, and onPostExecute passes
 * it with the original coordinate to the listener. A null coordinate, no match or an IOException
 * all yield null.
 */
package io.moj.mobile.android.motion.task

import android.content.Context
import android.os.AsyncTask
import com.google.android.gms.maps.model.LatLng
import io.moj.java.sdk.logging.Log
import io.moj.java.sdk.model.enums.UnnamedRoadTranslation
import io.moj.mobile.android.motion.util.LocationUtils
import io.moj.mobile.module.utility.android.location.AndroidGeocoder
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * Reverse geocodes a position off the main thread, as Android's Geocoder is slow.
 */
class ReverseGeocoderAsyncTask(listener: Listener, context: Context, private val latLng: LatLng?) :
    AsyncTask<Void, Void, String>() {

    /**
     * Context and listener are held weakly, so if either has been collected, the lookup or the
     * delivery is skipped instead of keeping it alive.
     */
    private val contextRef: WeakReference<Context>
    private val listenerRef: WeakReference<Listener>

    /**
     * Receives the result of the reverse geocoding.
     */
    interface Listener {
        fun onReverseGeocodeCompleted(address: String?, latLng: LatLng?)
    }

    init {
        this.contextRef = WeakReference(context)
        this.listenerRef = WeakReference(listener)
    }

    override fun doInBackground(vararg params: Void): String? {
        var formattedAddress: String? = null

        val context = contextRef.get()
        if (context != null && latLng != null) {
            formattedAddress = getAddress(context, latLng!!)
        }

        return formattedAddress
    }

    private fun getAddress(context: Context, latLng: LatLng): String? {
        var formattedAddress: String? = null

        try {
            // Only one result is requested. Its formatted text then has any unnamed-road wording
            // replaced with the localized string.
            val addresses = AndroidGeocoder(context, Locale.getDefault()).getFromLocation(
                latLng.latitude, latLng.longitude, 1)
            if (addresses.isNotEmpty()) {
                val address = addresses[0]
                formattedAddress = LocationUtils.getFormattedAddress(address)
                formattedAddress = UnnamedRoadTranslation.replaceAnyUnnamedRoadWithLocalizedString(
                    formattedAddress)
            }
        } catch (e: IOException) {
            Log.w(TAG, "Unable to reverse geocode " + latLng, e)
        }

        return formattedAddress
    }

    /**
     * The coordinate is passed back with the address so a listener can match the result to the
     * position it asked about.
     */
    override fun onPostExecute(formattedAddress: String?) {
        val listener = listenerRef.get()
        if (listener != null) {
            listener.onReverseGeocodeCompleted(formattedAddress, latLng)
        }
    }

    companion object {

        private val TAG = ReverseGeocoderAsyncTask::class.java.getSimpleName()
    }
}
