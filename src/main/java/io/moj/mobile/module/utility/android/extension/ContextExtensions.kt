package io.moj.mobile.module.utility.android.extension

import android.content.Context
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * Resolves a theme colour attribute. An attribute that points to a colour resource is read through
 * that resource; an inline colour value is returned as is.
 */
@ColorInt
fun Context.resolveColorAttr(@AttrRes attrId: Int): Int {
    val value = TypedValue()
    theme.resolveAttribute(attrId, value, true)
    return if (value.resourceId != 0) ContextCompat.getColor(this, value.resourceId) else value.data
}

@ColorInt
@JvmName("resolveColorAttrOf")
fun resolveColorAttr(context: Context, @AttrRes attrId: Int): Int = context.resolveColorAttr(attrId)

@ColorInt
fun Context.resolveColorRes(@ColorRes colorId: Int): Int = ContextCompat.getColor(this, colorId)

@ColorInt
@JvmName("resolveColorResOf")
fun resolveColorRes(context: Context, @ColorRes colorId: Int): Int = context.resolveColorRes(colorId)

/**
 * Accepts either a theme attribute or a colour resource id, and resolves it accordingly.
 */
@ColorInt
fun Context.resolveColorId(id: Int): Int =
    if (resources.getResourceTypeName(id) == "attr") resolveColorAttr(id) else resolveColorRes(id)

@ColorInt
@JvmName("resolveColorIdOf")
fun resolveColorId(context: Context, id: Int): Int = context.resolveColorId(id)

/**
 * Returns the colour resource id a theme attribute points to, or 0 when the attribute holds an
 * inline colour value instead of a reference.
 */
@ColorRes
fun resolveColorAttrToRes(context: Context, @AttrRes attrId: Int): Int {
    val value = TypedValue()
    context.theme.resolveAttribute(attrId, value, true)
    return value.resourceId
}
