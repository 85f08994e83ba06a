package io.moj.motion.base.util

import android.text.TextUtils
import android.widget.TextView

object ToolbarUtils {

    /**
     * Makes a toolbar's title scroll (marquee) when it is too long for its space.
     */
    fun turnOnToolbarTextViewAutoScrolling(tv: TextView) {
        tv.isSingleLine = true
        tv.ellipsize = TextUtils.TruncateAt.MARQUEE
        // Repeats without end
        tv.marqueeRepeatLimit = -1
        // The marquee only runs while the TextView is selected.
        tv.setHorizontallyScrolling(true)
        tv.isSelected = true
    }
}
