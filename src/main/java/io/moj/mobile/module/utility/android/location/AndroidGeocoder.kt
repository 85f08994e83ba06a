/*
 * Reverse-geocodes a latitude and longitude into at most maxResults addresses, using the platform
 * Geocoder built for the given locale.
 */
package io.moj.mobile.module.utility.android.location

import android.content.Context
import android.location.Address
import android.location.Geocoder
import java.io.IOException
import java.util.Locale

class AndroidGeocoder(context: Context?, locale: Locale) {

    private var geocoder: Geocoder? = Geocoder(context, locale)

    /**
     * Lookup failures reach the caller as IOException, and a null geocoder returns an empty list.
     */
    @Throws(IOException::class)
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        geocoder?.getFromLocation(latitude, longitude, maxResults) ?: emptyList()
}
