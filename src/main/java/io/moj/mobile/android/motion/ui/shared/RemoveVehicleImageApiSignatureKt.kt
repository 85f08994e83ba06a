/*
 * Wraps a bitmap in a circular RoundedBitmapDrawable with a corner radius of half its larger side;
 * a 200×120 bitmap gets radius 100.
 */
package io.moj.mobile.android.motion.ui.shared

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory

fun Bitmap.removeVehicleImageApiSignature(resources: Resources): Drawable {
    val dr = RoundedBitmapDrawableFactory.create(resources, this)
    dr.isCircular = true
    dr.cornerRadius = Math.max(this.width, this.height) / 2.0f
    return dr
}
