package io.moj.motion.base.core.shared

import android.graphics.Bitmap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import io.moj.mobile.android.motion.ui.shared.InfractionTag
import io.moj.mobile.module.utility.android.image.toBitmapDescriptor
import io.moj.motion.base.extention.GoogleMapCache

/**
 * One point drawn on a map: where it is ([position]), which cached image it shows ([imageId], or
 * [selectedImageId] while [selected]) and how that image is anchored. The map extensions
 * (base.extention) create its [googleMapMarker] and keep it in a source of the [GoogleMapCache].
 *
 * @param bitmap image shown when no image is cached under the image id
 * @param infoWindowText text of the marker's info window, shown while selected if [infoWindowShown]
 * @param addressNameTag the place's address and name, kept as the marker's tag
 */
class MojioFeature(
    val id: String,
    val position: LatLng,
    val imageId: String,
    val anchor: AnchorPos = AnchorPos.BOTTOM,
    val selectedImageId: String? = null,
    val selectedAnchor: AnchorPos? = null,
    val bitmap: Bitmap? = null,
    val infoWindowText: String? = null,
    val infoWindowShown: Boolean = false,
    val infractionTag: InfractionTag? = null,
    val addressNameTag: AddressNameTag? = null,
    val rotation: Float = 0f
) {

    /** The marker of this feature once it is on a map. */
    var googleMapMarker: Marker? = null

    /** Selecting or deselecting redraws the marker with the matching image. */
    var selected: Boolean = false
        set(value) {
            field = value
            updateMapMarker()
        }

    /** The id of the asset (or event) this feature stands for. */
    val assetId: String
        get() = id

    val latLng: LatLng
        get() = position

    /** The anchor of the image shown now. */
    val anchorPos: AnchorPos
        get() = selectedAnchor?.takeIf { selected } ?: anchor

    private val shownImageId: String
        get() = selectedImageId?.takeIf { selected } ?: imageId

    /**
     * Applies the current image, anchor, rotation and info window to the marker. Does nothing
     * before the marker exists or while no image is available.
     */
    fun updateMapMarker() {
        val marker = googleMapMarker ?: return

        val image = GoogleMapCache.imageCache[shownImageId] ?: bitmap ?: GoogleMapCache.imageCache[imageId]
        image?.let { marker.setIcon(it.toBitmapDescriptor()) }
        marker.setAnchor(anchorPos.x, anchorPos.y)
        marker.rotation = rotation
        marker.title = infoWindowText
        marker.tag = addressNameTag

        if (selected && infoWindowShown && infoWindowText != null) {
            marker.showInfoWindow()
        } else if (marker.isInfoWindowShown) {
            marker.hideInfoWindow()
        }
    }
}
