/*
 * Sizes a ViewPager's height to the child showing the current item. When no child matches, it uses
 * the tallest child measured, then passes that height to the normal measure as an exact size.
 */
package io.moj.motion.logger

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/**
 * Override onMeasure so that ViewPager will take up only space needed for height by it's current view
 */
class WrapContentViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var height = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // An unspecified height spec lets each child report its natural height.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            // With no adapter the position is -1, so no child matches and the tallest child
            // decides.
            val position = this.adapter?.getItemPosition(child) ?: -1
            // E.g. children of 120 and 300 px where the second is current: the first sets height
            // to 120, the second matches and sets 300, then the loop stops.
            if (currentItem == position) {
                height = child.measuredHeight
                break
            } else {
                height = Math.max(height, child.measuredHeight)
            }
        }
        // With no children the height stays 0.
        val hMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        super.onMeasure(widthMeasureSpec, hMeasureSpec)
    }
}
