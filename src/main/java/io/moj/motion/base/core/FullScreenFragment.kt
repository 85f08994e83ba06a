package io.moj.motion.base.core

/**
 * A fragment drawn under the status bar. Its host [BaseActivity] hands it the height of the
 * display cutout once its view exists, so it can move its own toolbar below it.
 */
interface FullScreenFragment {

    /**
     * @param cutoutTopPadding the top inset of the display cutout in pixels, 0 when there is none.
     */
    fun adjustPadding(cutoutTopPadding: Int)
}
