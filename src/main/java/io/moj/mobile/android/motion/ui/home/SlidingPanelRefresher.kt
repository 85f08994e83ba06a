/*
 * Runs one delayed callback on the main looper. Each invoke cancels any pending run and posts a
 * new one a minute later, and resetCallbacks only cancels.
 */
package io.moj.mobile.android.motion.ui.home

import android.os.Handler
import android.os.Looper
import io.moj.mobile.android.motion.util.weak

class SlidingPanelRefresher(callback: SlidingRefresherCallback) : Runnable {

    /**
     * Held weakly, so if the callback is gone, run does nothing.
     */
    private val callback: SlidingRefresherCallback? by weak(callback)
    private val handler = Handler(Looper.getMainLooper())

    override fun run() = callback?.updateSlidingPanel() ?: Unit

    operator fun invoke() {
        handler.removeCallbacks(this)
        handler.postDelayed(this, SLIDING_PANEL_REFRESH_DELAY)
    }

    fun resetCallbacks() {
        handler.removeCallbacks(this)
    }

    companion object {
        private const val SLIDING_PANEL_REFRESH_DELAY = (60 * 1000).toLong() // 1 minute
    }
}
