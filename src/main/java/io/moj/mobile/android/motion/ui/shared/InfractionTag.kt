package io.moj.mobile.android.motion.ui.shared

import androidx.annotation.ColorInt

/**
 * Model class to represent a drawable tag based on a given [color].
 *
 */
data class InfractionTag(
    @ColorInt val color: Int
)
