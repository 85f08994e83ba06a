package io.moj.mobile.module.utility.android.os

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object PermissionUtils {

    /**
     * @return `True` if the app currently holds the given permission.
     */
    fun hasPermission(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * @return `True` if either the fine or the coarse location permission is held.
     */
    fun hasLocationPermissions(context: Context): Boolean =
        hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)

    /**
     * Reads the results passed to onRequestPermissionsResult.
     * @return `True` if every requested permission was granted. An empty result, as given when the
     * request was interrupted, is not a grant.
     */
    fun isPermissionGranted(grantResults: IntArray): Boolean =
        grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
}
