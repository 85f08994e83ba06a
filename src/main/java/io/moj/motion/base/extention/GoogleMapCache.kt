package io.moj.motion.base.extention

import android.graphics.Bitmap
import com.google.android.gms.maps.model.Polyline
import io.moj.motion.base.core.shared.MojioFeature

/**
 * What the map extensions keep between calls: marker images by image id, the features of each
 * named source, and the polyline drawn for each source.
 */
object GoogleMapCache {
    val imageCache: MutableMap<String, Bitmap> = HashMap()
    val featureCache: MutableMap<String, MutableList<MojioFeature>> = HashMap()
    val polylineCache: MutableMap<String, Polyline> = HashMap()
}
