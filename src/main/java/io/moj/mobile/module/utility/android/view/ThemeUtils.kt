package io.moj.mobile.module.utility.android.view

import android.content.Context
import android.util.TypedValue
import androidx.annotation.AttrRes

object ThemeUtils {

    /**
     * Resolves a theme attribute of the [Context]'s theme, following references, so for a colour
     * attribute [TypedValue.data] holds the colour itself. An attribute the theme does not define
     * gives an empty [TypedValue].
     */
    fun getTypedValue(context: Context, @AttrRes attrResId: Int): TypedValue {
        val value = TypedValue()
        context.theme.resolveAttribute(attrResId, value, true)
        return value
    }
}
