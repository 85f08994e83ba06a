package io.moj.mobile.android.motion.data.model

import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.Place
import com.google.gson.annotations.SerializedName
import io.moj.mobile.android.motion.ui.shared.addressPicker.HistorySearchable

/**
 * A place the user picked in an address search, kept (as JSON) in the search history: its id,
 * name, position and full address.
 */
data class PlaceWrapper(
    @SerializedName("id")
    val id: String?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("location")
    val location: LatLng?,
    @SerializedName("fullAddress")
    val fullAddress: String?
) : HistorySearchable {

    constructor(place: Place) : this(place.id, place.name, place.latLng, place.address)

    override val type: HistorySearchable.SearchHistoryType
        get() = HistorySearchable.SearchHistoryType.Place
}
