package io.moj.mobile.android.motion.ui.features.common.overview

import androidx.fragment.app.Fragment
import io.moj.mobile.android.motion.R

/**
 * Whether the app handles [task] in-app, as listed in the in_app_flag_tasks resource. Without a
 * context nothing is handled in-app.
 */
fun Fragment.isInAppFlagForTask(task: Int): Boolean =
    context?.resources?.getIntArray(R.array.in_app_flag_tasks)?.contains(task) == true
