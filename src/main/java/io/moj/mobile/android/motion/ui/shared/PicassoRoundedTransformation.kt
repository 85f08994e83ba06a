package io.moj.mobile.android.motion.ui.shared

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.squareup.picasso.Transformation

/**
 * Rounds the corners of a loaded image by [radius] pixels, leaving a transparent margin of
 * [marginX] pixels left and right and [marginY] pixels top and bottom.
 */
class PicassoRoundedTransformation(
    private val radius: Float,
    private val marginX: Float,
    private val marginY: Float
) : Transformation {

    override fun transform(source: Bitmap): Bitmap {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        }
        val output = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        Canvas(output).drawRoundRect(
            RectF(marginX, marginY, source.width - marginX, source.height - marginY),
            radius,
            radius,
            paint
        )
        if (source != output) {
            source.recycle()
        }
        return output
    }

    override fun key(): String = "rounded(radius=$radius, marginX=$marginX, marginY=$marginY)"
}
