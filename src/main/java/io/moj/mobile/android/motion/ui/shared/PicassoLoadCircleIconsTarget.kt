/*
 * Turns one loaded asset image into circle-style marker bitmaps for online and offline status
 * only. The image is scaled to a 60dp edge and clipped to a circle. The markers are then built in
 * order on the calling thread.
 */
package io.moj.mobile.android.motion.ui.shared

import android.content.Context
import android.graphics.Bitmap
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.model.Asset
import io.moj.mobile.module.utility.android.image.BitmapUtils
import io.moj.motion.base.map.MapMarkerUtils
import io.moj.motion.base.map.MapMarkerUtils.IconSize

class PicassoLoadCircleIconsTarget<T : PicassoLoadTarget.Callback>(
    parent: T,
    asset: Asset,
    private val iconSize: IconSize = IconSize.SMALL
) : PicassoLoadTarget<T>(parent, asset) {

    override val type = "Circle"
    override val size: IconSize
        get() = iconSize

    override fun buildBitmapMap(
        context: Context,
        imageBitmap: Bitmap,
        markerColor: Int
    ): HashMap<AssetStatus, Bitmap?> {
        // Icon edge length: 60dp converted to pixels
        val size: Int =
            (context.resources.displayMetrics.density * 60).toInt()
        // For example, a density of 2.0 gives 120 px, and 2.625 gives 157.5, which toInt truncates
        // to 157.
        val resizedBitmap = BitmapUtils.resize(imageBitmap, size)
        // The fully qualified name is needed because the imported BitmapUtils is a different
        // class.
        val bitmap = io.moj.mobile.android.motion.util.BitmapUtils.getBitmapClippedCircle(
            context.resources.getBoolean(R.bool.vehicle_image_enabled),
            resizedBitmap
        )
        val bitmapMap = hashMapOf<AssetStatus, Bitmap?>()
        bitmapMap[AssetStatus.ONLINE] = MapMarkerUtils.buildCircleMarker(context, bitmap, markerColor)
        // No DRIVING entry is added here, so a lookup for that status returns null.
        bitmapMap[AssetStatus.OFFLINE] = MapMarkerUtils.buildCircleMarker(context, bitmap, markerColor, true)

        return bitmapMap
    }

}
