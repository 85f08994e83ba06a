/*
 * Wraps a Play services location client and a Places client behind one object built from a
 * Context. The constructor checks once whether location is switched on and permitted, then builds
 * the location client with this object as its connection and failure listener. It creates a Places
 * client only when an API key is found. Callers must call connect before reading lastUserLocation
 * or lastUserLatLng, which stay null until the client is connected. A suspended connection
 * reconnects at once, while failures and results are only logged.
 */
package io.moj.motion.base.helper

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.os.Bundle

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.net.PlacesClient

import io.moj.java.sdk.logging.Log
import io.moj.mobile.module.utility.android.os.DeviceUtils
import io.moj.mobile.module.utility.android.os.PackageUtils
import io.moj.mobile.module.utility.android.os.PermissionUtils

class GoogleApiClientHelper(val context: Context) : ResultCallback<Status>, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {


    companion object {
        private val TAG = GoogleApiClientHelper::class.java.simpleName
    }

    private var googleApiClient: GoogleApiClient? = null
    var placesClient: PlacesClient? = null
        private set
    /**
     * Fixed in init, so granting permission or turning location on later has no effect on this
     * instance.
     */
    private val enabled: Boolean

    val lastUserLatLng: LatLng?
        get() {
            val location = lastUserLocation
            return location?.let { LatLng(it.latitude, location.longitude) }
        }

    // Only available while connected and with location enabled and permitted
    val lastUserLocation: Location?
        @SuppressLint("MissingPermission")
        get() {
            // Connection is checked before enabled, so a disconnected client gives null even when
            // permitted; the fused provider can itself return null when it has no cached fix.
            return if (!googleApiClient!!.isConnected) null else if (enabled) LocationServices.FusedLocationApi.getLastLocation(googleApiClient) else null
        }

    init {
        this.enabled = DeviceUtils.isLocationEnabled(context)
                && (PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION))
        if (googleApiClient == null) {
            googleApiClient = GoogleApiClient.Builder(context)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build()
        }
        if (placesClient == null) {
            // Without a key, placesClient stays null, so its users must handle a missing Places
            // client.
            val apiKey = PackageUtils.getApiKey(context)
            if (apiKey != null) {
                Places.initialize(context, apiKey)
                placesClient = Places.createClient(context)
            }
        }
    }

    override fun onConnected(connectionHint: Bundle?) {
        Log.i(TAG, "onConnected($connectionHint)")
    }

    override fun onConnectionFailed(result: ConnectionResult) {
        Log.w(TAG, "onConnectionFailed($result)")
    }

    override fun onConnectionSuspended(cause: Int) {
        Log.i(TAG, "onConnectionSuspended($cause)")
        // Reconnects immediately on the same client instead of waiting for the caller to call
        // connect again.
        googleApiClient!!.connect()
    }

    override fun onResult(status: Status) {
        Log.v(TAG, "onResult($status)")
    }

    fun connect() {
        // Skips the call while a connection is already up or pending, so repeated connect calls
        // are harmless.
        if (!googleApiClient!!.isConnected && !googleApiClient!!.isConnecting) {
            googleApiClient!!.connect()
        } else {
            Log.i(TAG, "connect() skipped")
        }
    }
}
