package io.moj.mobile.module.utility.android.image

import android.graphics.Bitmap

object BitmapUtils {

    /**
     * Scales the bitmap so its larger side is [size] pixels, keeping its proportions.
     */
    fun resize(bitmap: Bitmap, size: Int): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        if (width <= 0 || height <= 0 || size <= 0) {
            return bitmap
        }
        return if (width >= height) {
            Bitmap.createScaledBitmap(bitmap, size, Math.max(1, height * size / width), true)
        } else {
            Bitmap.createScaledBitmap(bitmap, Math.max(1, width * size / height), size, true)
        }
    }
}
