/*
 * Host stand-in (not the library): the platform Geocoder asks the device's geocoding service (a
 * host program, Google Play services on most phones) for the addresses of a place; it is absent
 * here. Under Robolectric this shadow keeps the real Geocoder class and answers from the places a
 * run sets: a point gives the nearest places, a name the places whose name or address holds it (the
 * Places stand-in's autocomplete asks this way). No places until a run sets them. Registered in
 * robolectric.properties (in place of Robolectric's own).
 */
package standin.host

import android.location.Address
import android.location.Geocoder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

@Implements(Geocoder::class)
class ShadowGeocoderService {

    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        places.sortedBy { Math.hypot(it.latitude - latitude, it.longitude - longitude) }.take(maxResults)

    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int, listener: Geocoder.GeocodeListener) =
        listener.onGeocode(getFromLocation(latitude, longitude, maxResults))

    @Implementation
    fun getFromLocationName(locationName: String, maxResults: Int): List<Address> =
        places.filter { a ->
            listOf(a.featureName, a.getAddressLine(0)).any { it?.contains(locationName, ignoreCase = true) == true }
        }.take(maxResults)

    @Implementation
    fun getFromLocationName(locationName: String, maxResults: Int, listener: Geocoder.GeocodeListener) =
        listener.onGeocode(getFromLocationName(locationName, maxResults))

    companion object {
        private val places = CopyOnWriteArrayList<Address>()

        @Implementation
        @JvmStatic
        fun isPresent(): Boolean = true

        /** Adds a place the service knows: its one address line, where it is, and its name if it has one. */
        fun place(addressLine: String, lat: Double, lng: Double, name: String? = null) {
            places += Address(Locale.getDefault()).apply { featureName = name; setAddressLine(0, addressLine); latitude = lat; longitude = lng }
        }

        @Resetter
        @JvmStatic
        fun reset() = places.clear()
    }
}
