package io.moj.mobile.android.motion.util.extension

import android.view.View
import android.view.ViewTreeObserver

/**
 * Extension utility to apply behavior after a view is measured. Especially useful for getting
 * initial width/height of a View.
 */
inline fun <T : View> T.afterMeasured(crossinline f: T.() -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Layout passes that report a zero size are skipped and the listener stays registered.
            // It is removed before f runs, so f runs at most once.
            if (measuredWidth > 0 && measuredHeight > 0) {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                f.invoke(this@afterMeasured)
            }
        }
    })
}
