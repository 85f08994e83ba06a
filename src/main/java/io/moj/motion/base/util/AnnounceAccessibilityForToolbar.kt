package io.moj.motion.base.util

import android.app.Activity
import android.view.View
import androidx.appcompat.widget.Toolbar
import io.moj.motion.base.R

/**
 * Makes accessibility read out the activity's toolbar after its title or subtitle changed:
 * with [isSubTitle] only the subtitle is announced at once, otherwise the toolbar reads its title
 * and subtitle together when it is reached (see [announceAccessibilityForToolbar]).
 */
fun announceAccessibilityForToolbar(activity: Activity, isSubTitle: Boolean) {
    if (!isSubTitle) {
        activity.announceAccessibilityForToolbar(select = false)
        return
    }
    val toolbar = activity.window.decorView.rootView
        ?.findViewById<View>(R.id.toolbar) as? Toolbar ?: return
    toolbar.selectAndAnnounceAccessibilityMessage(toolbar.subtitle?.toString().orEmpty())
}
