/*
 * Declares a builder that turns one image and a marker colour into a bitmap for each AssetStatus,
 * described by its type and size.
 */
package io.moj.mobile.android.motion.ui.shared

import android.content.Context
import android.graphics.Bitmap

import io.moj.motion.base.map.MapMarkerUtils

interface BitmapBuilder {
    val type: String
    val size: MapMarkerUtils.IconSize
    fun buildBitmapMap(
        context: Context,
        imageBitmap: Bitmap,
        markerColor: Int
    ): HashMap<AssetStatus, Bitmap?>
}
