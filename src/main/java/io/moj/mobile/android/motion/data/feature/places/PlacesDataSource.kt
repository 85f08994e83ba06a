/*
 * Wraps the Google Places client to fetch autocomplete predictions near a location and details for
 * a chosen place ID. Prediction requests are biased to a rectangle around the given point and
 * restricted to the country found by reverse geocoding that point, falling back to the US. When
 * the client is null, predictions come back empty and place lookups come back null.
 */
package io.moj.mobile.android.motion.data.feature.places

import android.content.Context
import android.location.Address
import android.location.Geocoder
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.PlacesClient
import io.moj.mobile.android.motion.App
import io.moj.mobile.android.motion.helper.GoogleApiClientHelper
import io.moj.mobile.android.motion.util.LocationUtils
import kotlinx.coroutines.tasks.await
import org.koin.android.ext.android.getKoin
import java.io.IOException
import java.util.Locale

/**
 * By default the client comes from Koin via the application context, which must be an App instance
 * or the cast throws.
 */
class PlacesDataSource(
    private val context: Context,
    private val placesClient: PlacesClient? = (context.applicationContext as App).getKoin().get<GoogleApiClientHelper>().placesClient
) {

    /**
     * Fields that each place fetch asks for.
     */
    private val defaultPlaceFields: List<Place.Field> =
        listOf(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS)

    suspend fun fetchAutoCompletePredictions(
        query: String,
        latLng: LatLng,
        searchRadius: Double = 1.0
    ): List<AutocompletePrediction> = placesClient?.let { placesClient ->
        val token = AutocompleteSessionToken.newInstance()
        // The same searchRadius is passed for both dimensions of the bounds.
        val bounds = LocationUtils.buildRectangularBounds(latLng, searchRadius, searchRadius)
        val request = FindAutocompletePredictionsRequest.builder()
            .setLocationBias(bounds)
            .setCountry(getCountry(latLng) ?: Locale.US.country)
            .setSessionToken(token)
            .setQuery(query)
            .build()
        // This return leaves the whole function from inside the inline let, so the empty-list
        // fallback applies only when the client is null; await suspends until the task finishes
        // and rethrows any failure.
        return placesClient.findAutocompletePredictions(request).await().autocompletePredictions
    } ?: listOf()

    suspend fun fetchPlace(placeId: String): Place? = placesClient?.let { placesClient ->
        val req = FetchPlaceRequest.builder(placeId, defaultPlaceFields).build()
        // Suspends until the fetch completes; a failed task surfaces as a thrown exception.
        return placesClient.fetchPlace(req).await().place
    }

    private fun getCountry(latLng: LatLng): String? {
        val geoCoder = Geocoder(context, Locale.getDefault())
        val addresses: List<Address> = try {
            // Asks for at most one address, the nearest match.
            geoCoder.getFromLocation(latLng.latitude, latLng.longitude, 1)
        } catch (e: IOException) {
            // A geocoder I/O failure yields null, so the caller uses the US country code.
            return null
        }

        // An empty result also gives null, and countryCode itself may be null.
        if (addresses.isNotEmpty()) {
            return addresses[0].countryCode
        }
        return null
    }
}
