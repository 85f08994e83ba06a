package io.moj.mobile.android.motion.ui.shared

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import io.moj.mobile.android.motion.util.weak

/**
 * Bitmap target that crops the downloaded vehicle image and removes the API signature from it
 *
 * @param resources Resources used when removing the API signature
 */
class BitmapVehicleImageApiSignature(private val resources: Resources, listener: OnVehicleImageApiBitmapLoaded) : Target {

    companion object {
        // keeps 90% of the width and height, starting from the top-left corner
        const val CROPPING_WIDTH_MULTIPLIER = 0.9
        const val CROPPING_BITMAP_FROM_Y = 0
        const val CROPPING_BITMAP_FROM_X = 0
    }

    private val listenerWeak by listener.weak()

    /**
     * Crops the bitmap to the fixed width and height multiplier,
     * then removes the API signature from the cropped bitmap.
     *
     * @param bitmap The bitmap of the vehicle image downloaded from the API
     * @param from Where the bitmap was loaded from
     */
    override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
        // Example: a 1000x800 bitmap becomes 900x720 starting at (0, 0). A null bitmap delivers
        // nothing.
        val croppedBitmap = bitmap?.let {
            Bitmap.createBitmap(it,
                CROPPING_BITMAP_FROM_X,
                CROPPING_BITMAP_FROM_Y,
                (it.width*CROPPING_WIDTH_MULTIPLIER).toInt(),
                (it.height*CROPPING_WIDTH_MULTIPLIER).toInt())
        }

        // When listenerWeak is null, the cropped image is discarded.
        croppedBitmap?.let { listenerWeak?.onVehicleImageApiBitmapLoaded(removeVehicleImageApiSignature(croppedBitmap, resources)) }
    }

    /**
     * The listener gets no callback on failure, so callers see no result at all.
     */
    override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
    }

    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
    }
}
