package io.moj.mobile.android.motion.ui.shared

import android.graphics.drawable.Drawable

/**
 * Receives the vehicle image once it is cropped and its API signature removed.
 */
interface OnVehicleImageApiBitmapLoaded {
    fun onVehicleImageApiBitmapLoaded(drawable: Drawable)
}
