/*
 * Clips the map's drawing to a rectangle of the view's size with rounded corners, once a radius
 * above zero is set. The default radius of 0 draws the map unclipped. The path is rebuilt on every
 * draw, so it follows changes in size.
 */
package io.moj.mobile.android.motion.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.MapView

/**
 * A MapView whose corners are clipped to a radius.
 */
class MapViewRoundedCorners(context: Context, options: GoogleMapOptions) : MapView(context, options) {

    private val clipPath = Path()
    private val bounds = RectF()
    private var cornerRadius = 0f

    fun setCornerRadius(radiusPx: Float) {
        cornerRadius = radiusPx
        invalidate()
    }

    /**
     * The clip is applied in dispatchDraw because the map is drawn by this view's children.
     */
    override fun dispatchDraw(canvas: Canvas) {
        if (cornerRadius > 0f) {
            bounds.set(0f, 0f, width.toFloat(), height.toFloat())
            clipPath.reset()
            clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW)
            // Saving and then restoring keeps the clip from reaching later drawing on the same
            // canvas.
            val save = canvas.save()
            canvas.clipPath(clipPath)
            super.dispatchDraw(canvas)
            canvas.restoreToCount(save)
        } else {
            super.dispatchDraw(canvas)
        }
    }
}
