/*
 * Draws a divider drawable under each row of a vertical list and reserves room for it.
 * getItemOffsets adds the divider height below every row whose adapter position comes before the
 * last one, and onDraw paints the drawable in that gap across the list's padded width.
 */
package io.moj.mobile.android.motion.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import io.moj.mobile.android.motion.R

/**
 * Draws [dividerRes] below every row of a vertical list except the last.
 */
class DividerItemDecoration(
    context: Context,
    @DrawableRes dividerRes: Int = R.drawable.list_divider
) : RecyclerView.ItemDecoration() {

    private val divider: Drawable? = ContextCompat.getDrawable(context, dividerRes)

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // A missing drawable draws nothing, yet getItemOffsets still reserves 1 px per row.
        val divider = divider ?: return
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight

        // The loop covers the visible children except the last visible one.
        for (i in 0 until parent.childCount - 1) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            val top = child.bottom + params.bottomMargin
            // The height is at least 1 px, the same as the offset, for drawables with no intrinsic
            // height (which report -1).
            val bottom = top + Math.max(divider.intrinsicHeight, 1)
            divider.setBounds(left, top, right, bottom)
            divider.draw(canvas)
        }
    }

    override fun getItemOffsets(outRect: android.graphics.Rect, view: android.view.View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // With an empty or missing adapter, last is -1, so no row gets an offset. A view without
        // an adapter position (-1) is skipped as well.
        val last = (parent.adapter?.itemCount ?: 0) - 1
        if (position in 0 until last) {
            outRect.set(0, 0, 0, Math.max(divider?.intrinsicHeight ?: 0, 1))
        }
    }
}
