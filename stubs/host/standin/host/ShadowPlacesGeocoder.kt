/*
 * Host stand-in (not the library): the platform Geocoder asks the device's geocoding service, a
 * host program absent here. Under Robolectric this shadow keeps the real Geocoder class and has
 * every Geocoder find the places a run gives it ([know]): by name (the Places stand-in's
 * autocomplete asks this way) and nearest first by position; none given, it finds nothing.
 * Registered in robolectric.properties.
 */
package standin.host

import android.location.Address
import android.location.Geocoder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter
import java.util.concurrent.CopyOnWriteArrayList

@Implements(Geocoder::class)
class ShadowPlacesGeocoder {

    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        places.sortedBy { Math.hypot(it.latitude - latitude, it.longitude - longitude) }.take(maxResults)

    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int, listener: Geocoder.GeocodeListener) =
        listener.onGeocode(getFromLocation(latitude, longitude, maxResults))

    @Implementation
    fun getFromLocationName(locationName: String, maxResults: Int, listener: Geocoder.GeocodeListener) =
        listener.onGeocode(places.filter { a ->
            (listOf(a.featureName) + (0..a.maxAddressLineIndex).map { a.getAddressLine(it) }).any { it?.contains(locationName, true) == true }
        }.take(maxResults))

    companion object {
        private val places = CopyOnWriteArrayList<Address>()

        /** A place the geocoding service knows: its name, address line and position. */
        fun know(name: String, addressLine: String, lat: Double, lng: Double) {
            places += Address(java.util.Locale.getDefault()).apply {
                featureName = name; setAddressLine(0, addressLine); latitude = lat; longitude = lng
            }
        }

        @Implementation @JvmStatic
        fun isPresent() = true

        @Resetter
        @JvmStatic
        fun reset() = places.clear()
    }
}
