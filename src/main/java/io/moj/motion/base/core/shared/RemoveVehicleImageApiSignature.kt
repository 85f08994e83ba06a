package io.moj.motion.base.core.shared

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory

/**
 * Shows the bitmap as a circle, which hides the signature the vehicle image API prints in the
 * image's corner. The radius is half the larger side.
 */
fun removeVehicleImageApiSignature(bitmap: Bitmap, resources: Resources): Drawable {
    val drawable = RoundedBitmapDrawableFactory.create(resources, bitmap)
    drawable.isCircular = true
    drawable.cornerRadius = Math.max(bitmap.width, bitmap.height) / 2.0f
    return drawable
}
