package io.moj.mobile.module.utility.android.extension

import android.view.View
import androidx.core.view.ViewCompat

/**
 * true makes the view VISIBLE, false makes it GONE.
 */
fun View.visible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/**
 * Shows the top scroll indicator when the content can scroll up. No effect before API 23.
 */
fun View.enableTopScrollIndicators() {
    ViewCompat.setScrollIndicators(this, ViewCompat.SCROLL_INDICATOR_TOP, ViewCompat.SCROLL_INDICATOR_TOP)
}
