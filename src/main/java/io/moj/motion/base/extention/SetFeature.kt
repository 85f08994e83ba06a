package io.moj.motion.base.extention

import android.content.Context
import android.graphics.Bitmap
import com.google.android.gms.maps.GoogleMap
import io.moj.motion.base.core.shared.MojioFeature

/**
 * Call form of [GoogleMap.setFeature]: puts [feature]'s marker with [bitmap] on [googleMap].
 */
fun setFeature(googleMap: GoogleMap, feature: MojioFeature, bitmap: Bitmap) {
    googleMap.setFeature(feature, bitmap)
}

/**
 * Call form of [GoogleMap.setSourcePolyline]: draws the encoded [polyline] as the [sourceName]
 * line on [googleMap], replacing its previous line. The line is drawn plain; [isTriangle] (a
 * line of direction triangles) is not drawn differently.
 */
fun setSourcePolyline(
    googleMap: GoogleMap,
    sourceName: String,
    polyline: String?,
    context: Context?,
    isTriangle: Boolean
) {
    googleMap.setSourcePolyline(sourceName, polyline, context)
}
