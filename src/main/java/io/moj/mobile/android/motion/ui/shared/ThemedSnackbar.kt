package io.moj.mobile.android.motion.ui.shared

import android.view.View
import androidx.annotation.AttrRes
import androidx.annotation.StringRes
import com.google.android.material.snackbar.Snackbar
import io.moj.mobile.android.motion.R
import io.moj.mobile.module.utility.android.extension.resolveColorAttr

/**
 * Snackbars coloured from the current theme. DEFAULT is a dark bar in the body text colour,
 * PRIMARY a bar in the brand colour; both write their text in the background colour.
 */
enum class ThemedSnackbar(
    @AttrRes private val backgroundColorAttr: Int,
    @AttrRes private val textColorAttr: Int
) {
    DEFAULT(R.attr.bodyTextOneColor, R.attr.primaryBackgroundColor),
    PRIMARY(R.attr.accentOneColor, R.attr.primaryBackgroundColor);

    fun make(view: View, @StringRes resId: Int, duration: Int): Snackbar =
        make(view, view.resources.getText(resId), duration)

    fun make(view: View, text: CharSequence, duration: Int): Snackbar {
        val context = view.context
        return Snackbar.make(view, text, duration).apply {
            this.view.setBackgroundColor(context.resolveColorAttr(backgroundColorAttr))
            setTextColor(context.resolveColorAttr(textColorAttr))
            setActionTextColor(context.resolveColorAttr(textColorAttr))
        }
    }
}
