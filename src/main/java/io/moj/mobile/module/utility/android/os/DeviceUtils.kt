package io.moj.mobile.module.utility.android.os

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.provider.Settings
import io.moj.java.sdk.logging.Log

object DeviceUtils {

    private val TAG: String = DeviceUtils::class.java.simpleName

    /**
     * Check the current version of the application running on the device.
     * @param context App [Context].
     * @return The current App Version.
     */
    fun getAppVersion(context: Context): String {
        // A missing package gives an empty string, not an exception.
        return try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            Log.w(TAG, "Error getting package info", e)
            ""
        }
    }

    /**
     * Determine if the tutorial should be shown
     * @param context is the current app context
     * @param _previousAppVersion The version of the app used to determine if the Tutorial should be shown again
     * @return True if the current app version is greater than the previous version.
     */
    fun shouldShowTutorial(context: Context, _previousAppVersion: String?): Boolean {
        return try {
            // Splits on any non-digit or '+', so "1.2.3" becomes [1, 2, 3].
            val prevAppVerNums = _previousAppVersion?.split("[\\D+]".toRegex())?.map { it.toInt() }
            // An empty version splits into one empty part, which fails toInt and lands in the
            // catch, giving false.
            val curAppVerNums = getAppVersion(context).split("[\\D+]".toRegex()).map { it.toInt() }

            // This scenario shouldn't happen since the curAppVerNums should have values, but it's here to cover all cases
            if (curAppVerNums.isEmpty() || prevAppVerNums?.isEmpty() == true) {
                false
            } else if (prevAppVerNums == null && curAppVerNums.isNotEmpty()) {
                true

                // Check for the most precise changes
            } else {
                // only going to check the first three version parts
                (0 until minOf(curAppVerNums.size, prevAppVerNums?.size ?: 0, 3))
                    .firstOrNull { i ->
                        curAppVerNums[i] > (prevAppVerNums?.get(i) ?: 0)
                    }
                    ?.let { true } ?: false
            } // end checking for precise changes
        } catch (e: NumberFormatException) {
            Log.w(TAG, "Unable to compare current and previous APP versions: ", e)
            // Unparsable versions never show the tutorial.
            false
        }
    }

    /**
     * Get information on if the Device currently has an Internet connection.
     * @param context APP [Context].
     * @return `True` if the device is connected to the Internet.
     */
    fun hasInternetConnection(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
        // No active network gives false; a network that is still connecting counts as connected.
        return activeNetwork?.isConnectedOrConnecting == true
    }

    /**
     * Convenience method to get the current [Settings.Secure.LOCATION_MODE] settings
     * @param context The Application [Context] to access the [android.content.ContentResolver]
     * @return `True` if the setting is not [Settings.Secure.LOCATION_MODE_OFF].
     */
    fun isLocationEnabled(context: Context): Boolean =
        try {
            val locationMode =
                Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE)
            locationMode != Settings.Secure.LOCATION_MODE_OFF
        } catch (e: Settings.SettingNotFoundException) {
            Log.e(TAG, "SettingNotFoundException", e)
            // A missing setting is treated as location off.
            false
        }

    /**
     * Convenience method to get the status bar height
     */
    fun getStatusBarHeight(context: Context): Int {
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")

        // getIdentifier returns 0 when the resource does not exist, so the height falls back to 0.
        return if (resourceId > 0) context.resources.getDimensionPixelSize(resourceId) else 0
    }
}
