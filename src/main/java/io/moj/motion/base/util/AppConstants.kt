package io.moj.motion.base.util

object AppConstants {
    /**
     * Milliseconds to wait after clearing a list's data before loading it again, so the cleared
     * state reaches the screen first.
     */
    const val DELAY_FOR_UI_RESET = 500L
}
