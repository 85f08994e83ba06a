/*
 * Draws one dot per page and fills the dot of the current page. The dot count comes from the
 * adapter of the followed pager when there is one, otherwise from the count set by hand.
 * setViewPager registers this view as the pager's page-change listener and copies the pager's
 * current page; each later onPageSelected stores the new page and redraws. Measuring and drawing
 * use the same count, radius and gap, so the row that is drawn matches the width asked for in
 * onMeasure.
 */
package io.moj.mobile.android.motion.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import io.moj.mobile.android.motion.R
import io.moj.mobile.module.utility.android.extension.resolveColorAttr

/**
 * A row of dots, one per page, with the current page's dot filled. It follows a [ViewPager]
 * ([setViewPager]) or is moved by hand ([setPageCountDefault], [onPageSelected]).
 */
class CirclePageIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), ViewPager.OnPageChangeListener {

    /**
     * These convert 4 dp and 8 dp to pixels: at density 2 the radius is 8 px and the gap is 16 px.
     */
    private val density = resources.displayMetrics.density
    private val radius = 4 * density
    private val spacing = 8 * density

    private val selectedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = context.resolveColorAttr(R.attr.colorAccent)
    }
    private val unselectedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = ContextCompat.getColor(context, R.color.page_indicator_unselected)
    }

    private var viewPager: ViewPager? = null
    private var pageCount = 0
    private var currentPage = 0

    /** Follows the pager's pages; the page count is read from its adapter on each draw. */
    fun setViewPager(pager: ViewPager) {
        // Unhooking the previous pager first stops an old pager from moving this indicator.
        viewPager?.removeOnPageChangeListener(this)
        viewPager = pager
        pager.addOnPageChangeListener(this)
        // Without this copy, the indicator would show page 0 until the pager's next page change.
        currentPage = pager.currentItem
        invalidate()
    }

    /** The number of dots when no pager is followed. */
    fun setPageCountDefault(count: Int) {
        pageCount = count
        invalidate()
    }

    override fun onPageSelected(position: Int) {
        currentPage = position
        invalidate()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    /**
     * A pager with an adapter wins over pageCount, but a pager without an adapter falls back to
     * pageCount.
     */
    private val count: Int
        get() = viewPager?.adapter?.count ?: pageCount

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val dots = count
        // For example, 3 dots at density 1 need 3·8 + 2·8 = 40 px. With no dots the width is 0,
        // but the height of one dot is kept.
        val width = if (dots > 0) (dots * 2 * radius + (dots - 1) * spacing).toInt() else 0
        val height = (2 * radius).toInt()
        setMeasuredDimension(
            resolveSize(width + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(height + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val dots = count
        if (dots <= 0) return

        val totalWidth = dots * 2 * radius + (dots - 1) * spacing
        // This centres the row, and cx starts at the first dot's centre: with a 100 px width and a
        // 40 px row, cx = 30 + 4 = 34.
        var cx = (width - totalWidth) / 2f + radius
        val cy = height / 2f
        for (i in 0 until dots) {
            // A currentPage outside 0 until dots fills no dot.
            canvas.drawCircle(cx, cy, radius, if (i == currentPage) selectedPaint else unselectedPaint)
            // Moving one diameter plus the gap reaches the next dot's centre.
            cx += 2 * radius + spacing
        }
    }
}
