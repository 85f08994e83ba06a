/*
 * Starts a SwipeRefreshLayout's refresh spinner and applies theme colors to it. startRefreshing
 * sets refreshing at once and registers a one-shot global layout listener. After the next layout
 * pass, that listener turns refreshing off and on again if it is still set. setColorScheme reads
 * colorPrimary and colorAccent from the view's context theme.
 */
package io.moj.mobile.module.utility.android.view

import android.os.Build
import android.view.ViewTreeObserver

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

object SwipeRefreshLayoutUtils {
    private val COLOR_ATTRS = intArrayOf(android.R.attr.colorPrimary, android.R.attr.colorAccent)

    fun startRefreshing(swipeRefreshLayout: SwipeRefreshLayout) {
        val swipeRefreshLayoutListener = SwipeRefreshLayoutListener(swipeRefreshLayout)

        swipeRefreshLayout.apply {
            isRefreshing = true
            // The listener removes itself on its first callback, so each call adds exactly one
            // listener that fires once.
            viewTreeObserver.addOnGlobalLayoutListener(swipeRefreshLayoutListener)
        }
    }

    fun setColorScheme(swipeRefreshLayout: SwipeRefreshLayout) {
        val ta = swipeRefreshLayout.context.obtainStyledAttributes(COLOR_ATTRS)
        val colors = IntArray(COLOR_ATTRS.size)
        (COLOR_ATTRS.indices).forEach { i ->
            colors[i] = ta.getColor(i, 0)
        }
        // An attribute missing from the theme gives color 0, and the TypedArray is recycled once
        // the values are copied.
        ta.recycle()

        swipeRefreshLayout.setColorSchemeColors(*colors)
    }

    // Shim to only update swipeRefreshLayout from layout calls.
    private class SwipeRefreshLayoutListener(private val swipeRefreshLayout: SwipeRefreshLayout) :
        ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // removeOnGlobalLayoutListener exists from JELLY_BEAN onward; older versions only have
            // the deprecated name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                swipeRefreshLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
            else
                @Suppress("DEPRECATION")
                swipeRefreshLayout.viewTreeObserver.removeGlobalOnLayoutListener(this)

            // If refreshing was cleared before layout finished, the toggle is skipped.
            if (swipeRefreshLayout.isRefreshing) {
                // Toggle the refreshing state once the layout is done
                swipeRefreshLayout.isRefreshing = false
                swipeRefreshLayout.isRefreshing = true
            }
        }
    }
}
