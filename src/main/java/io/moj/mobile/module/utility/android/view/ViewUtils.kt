package io.moj.mobile.module.utility.android.view

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.ListView

object ViewUtils {

    /**
     * Converts density independent pixels to pixels for the [Resources]' display.
     */
    fun dpToPx(resources: Resources, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics)

    fun dpToPx(resources: Resources, dp: Int): Float = dpToPx(resources, dp.toFloat())

    /**
     * Converts scaled pixels to pixels, following the user's font size setting.
     */
    fun spToPx(resources: Resources, sp: Int): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), resources.displayMetrics)

    /**
     * Focuses the view and opens the soft keyboard for it.
     */
    fun showSoftKeyboard(view: View) {
        view.requestFocus()
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Closes the soft keyboard of the window the view is in.
     */
    fun closeSoftKeyboard(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Measures a view that is not attached to a window, letting it take the size its content
     * wants.
     * @return The measured width and height, in pixels.
     */
    fun precalculateViewMeasures(view: View): Pair<Int, Int> {
        val unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(unspecified, unspecified)
        return Pair(view.measuredWidth, view.measuredHeight)
    }

    /**
     * Told when a [ListView] has been laid out, and so its rows have their heights.
     */
    interface ListLayoutListener {
        fun onListViewLayout()
    }

    /**
     * Calls [ListLayoutListener.onListViewLayout] after the next layout pass of the [ListView],
     * then removes itself, so the listener is told once.
     */
    class ListViewLayoutListener(
        private val listView: ListView,
        private val listener: ListLayoutListener
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            listView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            listener.onListViewLayout()
        }
    }
}
