package io.moj.mobile.android.motion.ui.shared

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.Drawable

/**
 * Call form of [Bitmap.removeVehicleImageApiSignature].
 */
fun removeVehicleImageApiSignature(bitmap: Bitmap, resources: Resources): Drawable =
    bitmap.removeVehicleImageApiSignature(resources)
