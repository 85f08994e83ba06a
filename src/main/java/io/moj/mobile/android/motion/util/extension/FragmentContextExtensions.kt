package io.moj.mobile.android.motion.util.extension

import android.content.Context
import androidx.fragment.app.Fragment

/**
 * The fragment's context while it is added, else null (see [contextSafely]).
 */
fun Fragment.getContextSafely(): Context? = contextSafely
