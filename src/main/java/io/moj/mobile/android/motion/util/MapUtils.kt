package io.moj.mobile.android.motion.util

import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.Uri
import io.moj.java.sdk.model.Vehicle
import io.moj.mobile.android.motion.R
import io.moj.motion.base.preferences.Preference
import io.moj.motion.base.util.MeasurementUnit

/**
 * Intents that open or share places in a maps app, and the map searches' default radius.
 */
object MapUtils {

    private const val DEFAULT_SEARCH_RADIUS_KM = 10.0
    private const val DEFAULT_SEARCH_RADIUS_MILES = 5.0
    private const val KM_PER_MILE = 1.609344

    /**
     * The radius of a place search around the user, in km: 5 miles for users of imperial units,
     * else 10 km.
     */
    fun getDefaultSearchRadiusByMeasurementUnitInKM(context: Context): Double {
        val unit = MeasurementUnit.fromKey(Preference.MEASUREMENT_UNIT.getValue(context))
        return if (unit == MeasurementUnit.IMPERIAL_US) {
            DEFAULT_SEARCH_RADIUS_MILES * KM_PER_MILE
        } else {
            DEFAULT_SEARCH_RADIUS_KM
        }
    }

    /**
     * Opens a maps app searching for [query] around the user's location, or around the vehicle
     * when the user's location is unknown, or around the map's own position without either.
     */
    fun newGoogleMapsSearchIntent(userLocation: Location?, vehicle: Vehicle?, query: String): Intent {
        val center = when {
            userLocation != null -> "${userLocation.latitude},${userLocation.longitude}"
            vehicle?.location?.lat != null && vehicle.location?.lng != null ->
                "${vehicle.location.lat},${vehicle.location.lng}"
            else -> "0,0"
        }
        val uri = Uri.parse("geo:$center?q=${Uri.encode(query)}")
        return Intent(Intent.ACTION_VIEW, uri)
    }

    /**
     * Shares the position of [name] (e.g. a vehicle) as a maps link, through the app the user
     * picks.
     */
    fun newGoogleMapShareIntent(context: Context, name: String, latitude: Float, longitude: Float): Intent {
        val link = "https://maps.google.com/maps?q=$latitude,$longitude"
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, name)
            putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_location_text, name, link))
        }
        return Intent.createChooser(send, context.getString(R.string.share_location_title, name))
    }
}
