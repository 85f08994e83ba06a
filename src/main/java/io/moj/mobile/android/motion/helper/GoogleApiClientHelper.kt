/*
 * Builds a Google API client for location services, sets up a Places client when the package
 * supplies an API key, and asks the fused location provider for the last known location once at
 * construction. That location arrives asynchronously, so lastUserLocation and lastUserLatLng stay
 * null until the success callback delivers a non-null fix; later fixes are not requested. The
 * client is not connected until connect is called, and a suspended connection reconnects on its
 * own. Connection results are only logged.
 */
package io.moj.mobile.android.motion.helper

import android.Manifest
import android.content.Context
import android.location.Location
import android.os.Bundle

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.net.PlacesClient

import io.moj.java.sdk.logging.Log
import io.moj.mobile.module.utility.android.os.DeviceUtils
import io.moj.mobile.module.utility.android.os.PackageUtils
import io.moj.mobile.module.utility.android.os.PermissionUtils

/**
 * Manages Google API connection/registration.
 * Ensure Google Location Service is enabled/installed before it will work
 * and any feature/actions taken on it.
 */
class GoogleApiClientHelper(val context: Context) : ResultCallback<Status>, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private var _lastUserLocation: Location? = null
    private val enabled: Boolean = DeviceUtils.isLocationEnabled(context)
            && (PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
            || PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION))
    val fusedLocationClient: FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)
    private var googleApiClient: GoogleApiClient? = null
    var placesClient: PlacesClient? = null
        private set

    init {
        // The field is still null when init runs, so the client is built once per helper instance.
        if (googleApiClient == null) {
            // Creating the Google API Client
            googleApiClient = GoogleApiClient.Builder(context)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build()
        }
        if (placesClient == null) {
            val apiKey = PackageUtils.getApiKey(context)
            // Without an API key Places is left uninitialized and placesClient stays null, so
            // callers must handle a null client.
            if (apiKey != null) {
                Places.initialize(context, apiKey)
                placesClient = Places.createClient(context)
            }
        }
        fusedLocationClient.lastLocation
                .addOnSuccessListener { loc ->
                    if (loc != null) {
                        // A null result, which the provider returns when no location is known,
                        // keeps the field null.
                        _lastUserLocation = loc
                    }
                }
    }

    // region Last known user location
    val lastUserLocation: Location?
        get() = _lastUserLocation
    // endregion
    // region ConnectionCallbacks / OnConnectionFailedListener
    override fun onConnected(connectionHint: Bundle?) {
        Log.i(TAG, "onConnected($connectionHint)")
    }

    override fun onConnectionFailed(result: ConnectionResult) {
        Log.w(TAG, "onConnectionFailed($result)")
    }

    override fun onConnectionSuspended(cause: Int) {
        Log.i(TAG, "onConnectionSuspended($cause)")
        // Asks for a fresh connection straight away rather than waiting for the caller to call
        // connect again.
        googleApiClient!!.connect()
    }

    // endregion
    // region ResultCallback
    override fun onResult(status: Status) {
        Log.v(TAG, "onResult($status)")
    }

    // endregion
    /**
     * Connect to the google api services
     */
    fun connect() {
        // Skips the call while a connection exists or is already in progress, so repeated calls
        // start no second attempt.
        if (!googleApiClient!!.isConnected && !googleApiClient!!.isConnecting) {
            googleApiClient!!.connect()
        } else {
            Log.i(TAG, "connect() skipped")
        }
    }

    val lastUserLatLng: LatLng?
        get() {
            var result: LatLng? = null
            val lastUserLocation = lastUserLocation
            // For example a fix at 49.28, -123.12 gives LatLng(49.28, -123.12); with no fix yet
            // the result is null.
            if (lastUserLocation != null) {
                result = LatLng(lastUserLocation.latitude, lastUserLocation.longitude)
            }
            return result
        }

    companion object {
        private val TAG = GoogleApiClientHelper::class.java.simpleName
    }
}
