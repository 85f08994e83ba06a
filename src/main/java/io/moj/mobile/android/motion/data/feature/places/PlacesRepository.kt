package io.moj.mobile.android.motion.data.feature.places

import android.content.Context
import android.location.Location
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.Place
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs the Places lookups of an address search ([PlacesDataSource]) in the background and reports
 * each outcome to [listener] on the main thread. Each lookup returns its [Job], so the caller can
 * cancel it; a cancelled lookup reports nothing.
 */
class PlacesRepository(
    context: Context,
    private val listener: PlacesRepositoryListener,
    private val dataSource: PlacesDataSource = PlacesDataSource(context)
) {

    private val scope = CoroutineScope(Dispatchers.Main)

    /** The predictions for [query] near [latLng]. */
    fun fetchAutoCompletePredictions(query: String, latLng: LatLng): Job = scope.launch {
        try {
            val predictions = withContext(Dispatchers.IO) {
                dataSource.fetchAutoCompletePredictions(query, latLng)
            }
            listener.onAutoCompletePredictionSuccess(query, predictions)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            listener.onAutoCompletePredictionError(e.message ?: "No predictions for $query")
        }
    }

    /** The place [placeId] names. */
    fun fetchPlace(placeId: String): Job = scope.launch {
        try {
            val place = withContext(Dispatchers.IO) { dataSource.fetchPlace(placeId) }
            if (place != null) {
                listener.onPlaceLookupSuccess(place)
            } else {
                listener.onPlaceLookupError("No place $placeId")
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            listener.onPlaceLookupError(e.message ?: "No place $placeId")
        }
    }

    /**
     * Looks up the place of each prediction and its distance from [latLng], then reports the
     * predictions whose place was found, in their order. A failed lookup only drops its
     * prediction.
     */
    fun batchPlaces(predictions: List<WrappedAutocompletePrediction>, latLng: LatLng): Job = scope.launch {
        val found = withContext(Dispatchers.IO) {
            predictions.filter { prediction ->
                val place = try {
                    dataSource.fetchPlace(prediction.placeId)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    null
                }
                prediction.place = place
                prediction.distanceMeters = place?.latLng?.let { distanceMeters(latLng, it) }
                place != null
            }
        }
        listener.onBatchPlaceLookupSuccess(found)
    }

    private fun distanceMeters(from: LatLng, to: LatLng): Float {
        val results = FloatArray(1)
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results)
        return results[0]
    }

    interface PlacesRepositoryListener {
        fun onAutoCompletePredictionSuccess(query: String, addresses: List<AutocompletePrediction>)
        fun onAutoCompletePredictionError(error: String)
        fun onPlaceLookupSuccess(place: Place)
        fun onPlaceLookupError(error: String)
        fun onBatchPlaceLookupSuccess(places: List<WrappedAutocompletePrediction>)
    }
}
