/*
 * Picasso target that shows a downloaded bitmap as a circular drawable in an ImageView; failures
 * and placeholders leave the view as it is.
 */
package io.moj.mobile.android.motion.ui.shared

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import io.moj.mobile.android.motion.util.weak

class RemoveVehicleImageApiSignatureTarget(imageView: ImageView): Target {

    /**
     * Weakly held so Picasso's pending load does not keep the view alive; once it is cleared,
     * loaded bitmaps are dropped.
     */
    private val imageView: ImageView? by weak(imageView)

    override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
        imageView?.let {imageView ->
            bitmap?.let {
                imageView.setImageDrawable(
                        it.removeVehicleImageApiSignature(imageView.resources)
                )
            }
        }
    }

    override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) { /* Doesn't need to be handled */ }

    override fun onPrepareLoad(placeHolderDrawable: Drawable?) { /* Doesn't need to be handled */
    }
}
