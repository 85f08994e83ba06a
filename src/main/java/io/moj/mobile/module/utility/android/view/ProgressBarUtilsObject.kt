package io.moj.mobile.module.utility.android.view

import android.content.res.ColorStateList
import android.widget.ProgressBar
import androidx.annotation.ColorInt

/**
 * Colours progress bars.
 */
object ProgressBarUtils {

    /**
     * Tints both the spinning and the determinate drawable with [color].
     */
    fun applyTint(progressBar: ProgressBar, @ColorInt color: Int) {
        val tint = ColorStateList.valueOf(color)
        progressBar.indeterminateTintList = tint
        progressBar.progressTintList = tint
    }
}
