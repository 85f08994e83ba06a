/*
 * Draws one straight line through the middle of the view's padded content area, running
 * horizontally or vertically, with a stroke as thick as the content's cross-axis size. init reads
 * the color, dash size, gap and orientation from XML attributes once. onDraw then draws either one
 * solid line or a row of dash segments. The dash segment coordinates are cached in points and
 * rebuilt only when the line's length changes. They are drawn after translating the canvas to the
 * line's start.
 */
package io.moj.motion.base.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import io.moj.motion.base.R

/**
 * A view that draws a solid or dashed line.
 */
class LineView : View {

    /**
     * Created in init, so it is non-null by the time onDraw runs.
     */
    private var paint: Paint? = null
    /**
     * Pixel length of each dash. A dash gap of zero means a solid line is drawn, whatever this
     * value is.
     */
    private var dashWidth = 0f
    private var dashGap = 0f
    /**
     * HORIZONTAL or VERTICAL from the companion object. Any value other than HORIZONTAL is drawn
     * as vertical.
     */
    private var orientation = 0
    /**
     * Cached dash segments as groups of four values (startX, startY, endX, endY). They are
     * relative to the translated origin in onDraw.
     */
    private var points: FloatArray? = null
    /**
     * Length the points cache was built for. It stays null until the first dashed draw, which
     * forces the first build.
     */
    private var lastLength: Float? = null

    constructor(context: Context) : super(context) {
        init(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init(context, attrs, defStyle)
    }

    private fun init(context: Context, attrs: AttributeSet?, defStyle: Int) {
        paint = Paint()
        paint!!.style = Paint.Style.FILL
        paint!!.isAntiAlias = true
        // Load attributes
        val array = context.obtainStyledAttributes(
            attrs, R.styleable.LineView, defStyle, 0
        )
        try {
            // A tint takes priority over the color attribute. A missing tint, or one that is
            // explicitly transparent, falls back to the color attribute, which defaults to black.
            @ColorInt var color = array.getColor(R.styleable.LineView_android_tint, Color.TRANSPARENT)
            if (color == Color.TRANSPARENT) {
                color = array.getColor(R.styleable.LineView_android_color, Color.BLACK)
            }
            paint!!.color = color
            dashWidth = array.getDimensionPixelSize(R.styleable.LineView_android_dashWidth, 0).toFloat()
            dashGap = array.getDimensionPixelSize(R.styleable.LineView_android_dashGap, 0).toFloat()
            orientation = array.getInt(R.styleable.LineView_android_orientation, HORIZONTAL)
        } finally {
            // The TypedArray must be recycled even if reading an attribute throws, which is why
            // this is in finally.
            array.recycle()
        }
    }

    // Draw a solid line unless a dash gap is specified
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val isHorizontal =
            orientation == HORIZONTAL
        val paddingLeft = paddingLeft
        val paddingRight = paddingRight
        val paddingTop = paddingTop
        val paddingBottom = paddingBottom
        val contentWidth = width - paddingRight - paddingLeft
        val contentHeight = height - paddingTop - paddingBottom
        // Padding that fills or exceeds the view leaves nothing to draw. Returning here also
        // prevents a zero or negative stroke width.
        if (contentWidth <= 0 || contentHeight <= 0) {
            return
        }
        paint!!.strokeWidth = if (isHorizontal) contentHeight.toFloat() else contentWidth.toFloat()
        if (dashGap == 0f) {
            if (isHorizontal) {
                canvas.drawLine(
                    paddingLeft.toFloat(),
                    paddingTop + contentHeight / 2f,
                    (paddingLeft + contentWidth).toFloat(),
                    paddingTop + contentHeight / 2f,
                    paint!!
                )
            } else {
                canvas.drawLine(
                    paddingLeft + contentWidth / 2f,
                    paddingTop.toFloat(),
                    paddingLeft + contentWidth / 2f,
                    (paddingTop + contentHeight).toFloat(),
                    paint!!
                )
            }
        } else {
            val length = if (isHorizontal) contentWidth.toFloat() else contentHeight.toFloat()
            // Only the length is compared, so changing the thickness alone reuses the cached
            // dashes.
            if (lastLength == null || lastLength != length) {
                lastLength = length
                // Integer division sets the number of dash slots. For example, length 100, dash 10
                // and gap 5 gives 100 / 15 = 6 slots, so 24 floats. A length shorter than one dash
                // plus one gap gives an empty array, and nothing is drawn.
                val numDashes = (length / (dashWidth + dashGap)).toInt()
                points = FloatArray(4 * numDashes)

                var startX = 0f
                var startY = 0f
                var endX = if (isHorizontal) dashWidth else 0f
                var endY = if (isHorizontal) 0f else dashWidth
                var i = 0
                // This stops one group short, so the loop fills every slot but the last. With 6
                // slots it writes dashes 0–10, 15–25, 30–40, 45–55 and 60–70, and leaves startX at
                // 75 and endX at 85 for the final slot.
                while (i < points!!.size - 4) {
                    // Set starting and ending point of the dash
                    points!![i] = startX
                    points!![i + 1] = startY
                    points!![i + 2] = endX
                    points!![i + 3] = endY
                    if (isHorizontal) {
                        startX = endX + dashGap
                        endX = dashWidth + startX
                    } else {
                        startY = endY + dashGap
                        endY = dashWidth + startY
                    }
                    i += 4
                }
                if (points!!.isNotEmpty()) {
                    // Last dash is clipped to the content bounds
                    val last = points!!.size - 1
                    points!![last - 3] = startX
                    points!![last - 2] = startY
                    // The end is capped at the content size. In the example, min(85, 100) keeps
                    // 85. The axis that doesn't move stays at 0, because min(0, size) is 0.
                    points!![last - 1] = Math.min(endX, contentWidth.toFloat())
                    points!![last] = Math.min(endY, contentHeight.toFloat())
                }
            }
            canvas.save()
            // Moves the origin to the padded start of the line's centerline, so the relative dash
            // points land in the middle of the content.
            canvas.translate(
                paddingLeft + if (isHorizontal) 0f else contentWidth / 2f,
                paddingTop + if (isHorizontal) contentHeight / 2f else 0f
            )
            canvas.drawLines(points!!, paint!!)
            canvas.restore()
        }
    }

    companion object {
        const val HORIZONTAL = 0
        const val VERTICAL = 1
    }
}
