package io.moj.mobile.module.utility.android.os

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import io.moj.java.sdk.logging.Log
import io.moj.mobile.module.utility.android.extension.getTAG

object PackageUtils {

    private const val METADATA_GEO_API_KEY = "com.google.android.geo.API_KEY"

    /**
     * Convenience method to get the App's Geo API Key.
     * @param context The [Context] of the current application.
     * @return The API Key or null if one is not found
     */
    fun getApiKey(context: Context): String? {
        return try {
            val packageManager: PackageManager = context.packageManager!!
            val ai = packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            )
            // metaData is null when the manifest declares none; assigning it to a non-null Bundle
            // throws the NullPointerException caught below.
            val metaData: Bundle = ai.metaData
            // A missing key gives null.
            metaData.getString(METADATA_GEO_API_KEY)
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e(getTAG(this), "Failed to load meta-data, NameNotFound: ${e.message}")
            null
        } catch (e: NullPointerException) {
            Log.e(getTAG(this), "Failed to load meta-data, NullPointer: ${e.message}")
            null
        }
    }
}
