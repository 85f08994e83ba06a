/*
 * Lets data binding both set and observe a ViewPager's current page. The class-level
 * inverse-binding declaration and getCurrentItem let two-way binding read the page back.
 * updateCurrentItem installs one page change listener that forwards to the optional scroll, select
 * and scroll-state callbacks. That listener also fires currentItemAttrChanged whenever a page is
 * selected. The listener is tracked under a view tag id, so each rebinding swaps the old listener
 * for the new one instead of stacking them.
 */
package io.moj.mobile.module.utility.android.arch.databinding

import android.view.View
import androidx.databinding.BindingAdapter
import androidx.databinding.InverseBindingAdapter
import androidx.databinding.InverseBindingListener
import androidx.databinding.InverseBindingMethod
import androidx.databinding.InverseBindingMethods
import androidx.databinding.adapters.ListenerUtil
import androidx.viewpager.widget.ViewPager
import io.moj.mobile.module.utility.android.R

@InverseBindingMethods(
    value = [InverseBindingMethod(
        type = ViewPager::class,
        attribute = "currentItem",
        event = "currentItemAttrChanged",
        method = "getCurrentItem"
    )]
)
object ViewPagerBindingAdapter {

    /**
     * Binding calls this to read the value back after the currentItemAttrChanged listener reports
     * a change.
     */
    @InverseBindingAdapter(attribute = "currentItem", event = "currentItemAttrChanged")
    @JvmStatic
    fun getCurrentItem(view: ViewPager): Int {
        return view.currentItem
    }

    /**
     * Replaces the page change listener previously tracked on the view with one that forwards
     * to the given listeners, or removes it when no listener is given.
     */
    @BindingAdapter(
        value = ["onPageScrolled", "onPageSelected", "onPageScrollStateChanged", "currentItemAttrChanged"],
        requireAll = false
    )
    @JvmStatic
    fun updateCurrentItem(
        view: ViewPager,
        onPageScrolledListener: OnPageScrolledListener?,
        onPageSelectedListener: OnPageSelectedListener?,
        onPageScrollStateChangedListener: OnPageScrollStateChangedListener?,
        currentItemAttrChangedListener: InverseBindingListener?
    ) {
        // With all four attributes unbound, null is tracked instead, so the old listener is
        // removed and none is added.
        val newValue =
            if (onPageScrolledListener == null && onPageSelectedListener == null && onPageScrollStateChangedListener == null && currentItemAttrChangedListener == null) {
                null
            } else {
                object : ViewPager.OnPageChangeListener {
                    override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                    ) {
                        onPageScrolledListener?.onPageScrolled(
                            position,
                            positionOffset,
                            positionOffsetPixels
                        )
                    }

                    override fun onPageSelected(position: Int) {
                        onPageSelectedListener?.onPageSelected(position)
                        // Runs after the user's callback and prompts binding to call
                        // getCurrentItem and write the new page into the bound property.
                        currentItemAttrChangedListener?.onChange()
                    }

                    override fun onPageScrollStateChanged(state: Int) {
                        onPageScrollStateChangedListener?.onPageScrollStateChanged(state)
                    }
                }
            }

        // trackListener stores the new listener under the tag id and returns the one stored
        // before. Removing that old one first keeps callbacks from firing twice.
        val oldValue =
            ListenerUtil.trackListener(view as View, newValue, R.id.currentItemSelectedListener)
        if (oldValue != null) {
            view.removeOnPageChangeListener(oldValue)
        }
        if (newValue != null) {
            view.addOnPageChangeListener(newValue)
        }
    }

    /**
     * Each callback is a separate single-method interface, so a layout can bind only the events it
     * needs.
     */
    interface OnPageScrolledListener {
        fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        )
    }

    interface OnPageSelectedListener {
        fun onPageSelected(position: Int)
    }

    interface OnPageScrollStateChangedListener {
        fun onPageScrollStateChanged(state: Int)
    }

}
