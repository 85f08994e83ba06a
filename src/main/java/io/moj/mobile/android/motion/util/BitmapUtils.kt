package io.moj.mobile.android.motion.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect

object BitmapUtils {

    /**
     * Cuts the centre square of the bitmap into a circle when [clip] is set (vehicle photos);
     * otherwise the bitmap (an already shaped icon) is returned as it is.
     */
    fun getBitmapClippedCircle(clip: Boolean, bitmap: Bitmap): Bitmap {
        if (!clip) {
            return bitmap
        }
        val size = Math.min(bitmap.width, bitmap.height)
        if (size <= 0) {
            return bitmap
        }
        val output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)

        val left = (bitmap.width - size) / 2
        val top = (bitmap.height - size) / 2
        canvas.drawBitmap(bitmap, Rect(left, top, left + size, top + size), Rect(0, 0, size, size), paint)
        return output
    }
}
