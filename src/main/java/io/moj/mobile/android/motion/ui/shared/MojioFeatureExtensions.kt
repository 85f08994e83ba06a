package io.moj.mobile.android.motion.ui.shared

import com.google.android.gms.maps.model.LatLng
import io.moj.motion.base.core.shared.MojioFeature

/**
 * A single map point at this position, named after its coordinates, for markers drawn with their
 * own bitmap.
 */
fun LatLng.toMojioFeature(anchor: AnchorPos = AnchorPos.BOTTOM): MojioFeature {
    val id = "$latitude,$longitude"
    return MojioFeature(id = id, position = this, imageId = id, anchor = anchor)
}
