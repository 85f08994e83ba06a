/*
 * Tints a ProgressBar's indeterminate drawable with the color behind a theme attribute, which must
 * resolve to a color resource.
 */
package io.moj.mobile.module.utility.android.view

import android.content.Context
import android.graphics.PorterDuff
import android.util.TypedValue
import android.widget.ProgressBar

import androidx.annotation.AttrRes
import androidx.core.content.ContextCompat

fun ProgressBar.applyAttributeColor(context: Context, @AttrRes attrResId: Int) {
    val tv = TypedValue()
    context.theme.resolveAttribute(attrResId, tv, true)
    val color = ContextCompat.getColor(context, tv.resourceId)

    // mutate() keeps the color filter from reaching other views that share this drawable's state.
    val wrapDrawable = indeterminateDrawable.mutate()
    wrapDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
    indeterminateDrawable = wrapDrawable
}
