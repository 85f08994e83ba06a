/*
 * Turns one loaded asset image into bubble-style map marker bitmaps, one for each of online,
 * offline and driving status, at the icon size given to the constructor. The image is clipped to a
 * circle once and shared by the online and offline markers. The three markers are built in
 * parallel on Dispatchers.Default, while runBlocking holds the calling thread until every one has
 * been stored.
 */
package io.moj.mobile.android.motion.ui.shared

import android.content.Context
import android.graphics.Bitmap
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.model.Asset
import io.moj.mobile.android.motion.util.BitmapUtils
import io.moj.mobile.module.utility.android.extension.resolveColorAttr
import io.moj.motion.base.map.MapMarkerUtils
import io.moj.motion.base.map.MapMarkerUtils.IconSize
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class PicassoLoadBubbleIconsTarget<T : PicassoLoadTarget.Callback>(
    parent: T,
    asset: Asset,
    private val iconSize: IconSize = IconSize.SMALL,
    forceUpdate: Boolean = false
) : PicassoLoadTarget<T>(parent, asset, forceUpdate) {

    override val type = "Bubble"
    override val size: IconSize
        get() = iconSize

    override fun buildBitmapMap(
        context: Context,
        imageBitmap: Bitmap,
        markerColor: Int
    ): HashMap<AssetStatus, Bitmap?> {
        val bitmap = BitmapUtils.getBitmapClippedCircle(
            context.resources.getBoolean(R.bool.vehicle_image_enabled),
            imageBitmap
        )
        val bitmapMap = hashMapOf<AssetStatus, Bitmap?>()
        // runBlocking waits for all three child launches, so the map is complete on return, but
        // the calling thread stays blocked meanwhile.
        runBlocking {
            launch(Dispatchers.Default) {
                val online = MapMarkerUtils.buildBubbleMarker(context, bitmap, markerColor, iconSize)
                // HashMap is not thread-safe, and these coroutines may write at the same time on
                // different pool threads, so each write locks on the map.
                synchronized(bitmapMap) { bitmapMap[AssetStatus.ONLINE] = online }
            }
            launch(Dispatchers.Default) {
                // The trailing true is the only argument that differs from the online call, and
                // its result is stored under OFFLINE.
                val offline = MapMarkerUtils.buildBubbleMarker(context, bitmap, markerColor, iconSize, true)
                synchronized(bitmapMap) { bitmapMap[AssetStatus.OFFLINE] = offline }
            }
            // The driving marker ignores the loaded image and markerColor, and takes its colour
            // from the theme's mapMarkerDrivingPinColor attribute.
            launch(Dispatchers.Default) {
                val driving =
                    MapMarkerUtils.buildDrivingCarMarker(
                        context,
                        context.resolveColorAttr(R.attr.mapMarkerDrivingPinColor)
                    )
                synchronized(bitmapMap) { bitmapMap[AssetStatus.DRIVING] = driving }
            }
        }
        return bitmapMap
    }
}
