package io.moj.mobile.android.motion.data.feature.places

import android.text.style.CharacterStyle
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.Place

/**
 * An autocomplete prediction of the Places API together with the place it resolves to and how far
 * that place is from the searched location, once [PlacesRepository.batchPlaces] has looked it up.
 */
class WrappedAutocompletePrediction(val prediction: AutocompletePrediction) {

    val placeId: String
        get() = prediction.placeId

    /** The resolved place; null until looked up, or when the lookup failed. */
    var place: Place? = null

    /** Meters from the searched location to [place]; null until looked up. */
    var distanceMeters: Float? = null

    fun getFullText(style: CharacterStyle?): CharSequence = prediction.getFullText(style)
}
