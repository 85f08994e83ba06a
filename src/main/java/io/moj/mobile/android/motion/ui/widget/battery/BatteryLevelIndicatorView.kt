/*
 * Draws a battery gauge from the view's size and the stored percent. The outlined body spans the
 * view minus a terminal on the right that takes 5% of the width. The terminal is a filled block
 * over the middle 40% of the height. A charge bar inside the outline grows with the percent.
 * setPercent clamps the value and redraws.
 */
package io.moj.mobile.android.motion.ui.widget.battery

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import io.moj.mobile.module.utility.android.extension.resolveColorAttr
import io.moj.mobile.android.motion.R

/**
 * A horizontal battery gauge: an outlined battery body filled from the left to the charge level.
 */
class BatteryLevelIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * This is 2 dp in pixels; it is also the corner radius of the body and the inset of the charge
     * bar.
     */
    private val strokeWidth = resources.displayMetrics.density * STROKE_WIDTH_DP
    private val outlinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = this@BatteryLevelIndicatorView.strokeWidth
        color = context.resolveColorAttr(R.attr.bodyTextTwoColor)
    }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = context.resolveColorAttr(R.attr.accentOneColor)
    }
    /**
     * One RectF is reused for all three shapes, so onDraw allocates nothing.
     */
    private val rect = RectF()

    /**
     * The charge level, 0 to 100.
     */
    private var percent = 0f

    /**
     * Values outside 0 to 100 are clamped.
     */
    fun setPercent(percent: Float) {
        this.percent = percent.coerceIn(0f, MAX_PERCENT)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A stroke is centred on its edge, so insetting by half its width keeps the outline inside
        // the view.
        val inset = strokeWidth / 2
        val terminalWidth = width * TERMINAL_WIDTH_RATIO
        // For example, a width of 200 gives a 10 px terminal and a body that ends at 190.
        val bodyRight = width - terminalWidth
        // body outline
        rect.set(inset, inset, bodyRight - inset, height - inset)
        canvas.drawRoundRect(rect, strokeWidth, strokeWidth, outlinePaint)
        // terminal on the right
        rect.set(bodyRight, height * TERMINAL_TOP_RATIO, width.toFloat(), height * (1 - TERMINAL_TOP_RATIO))
        canvas.drawRect(rect, fillPaint)
        // charge level
        val fillRight = strokeWidth + (bodyRight - 2 * strokeWidth) * percent / MAX_PERCENT
        // The bar stays one stroke width inside the outline at the top and the bottom.
        rect.set(strokeWidth, strokeWidth, fillRight, height - strokeWidth)
        canvas.drawRect(rect, fillPaint)
    }

    companion object {
        private const val MAX_PERCENT = 100f
        private const val STROKE_WIDTH_DP = 2f
        private const val TERMINAL_WIDTH_RATIO = 0.05f
        private const val TERMINAL_TOP_RATIO = 0.3f
    }
}
