package io.moj.mobile.android.motion.ui.home

/**
 * Called by SlidingPanelRefresher when the sliding panel's texts are due for a refresh.
 */
interface SlidingRefresherCallback {
    fun updateSlidingPanel()
}
