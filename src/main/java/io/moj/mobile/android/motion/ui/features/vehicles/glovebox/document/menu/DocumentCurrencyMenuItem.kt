/*
 * Shows a numeric text value as an amount with two decimals, placed first in the format pattern
 * inherited from DocumentTextMenuItem and followed by any additional arguments.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.glovebox.document.menu

import android.content.Context
import androidx.annotation.StringRes
import io.moj.mobile.android.motion.ui.features.vehicles.glovebox.document.DocumentMenuItemType

internal class DocumentCurrencyMenuItem(
    type: DocumentMenuItemType,
    text: String?,
    @StringRes formatPatternRes: Int? = null,
    additionalArgs: Array<Any>? = null
) : DocumentTextMenuItem(type, text, formatPatternRes, additionalArgs) {

    /**
     * Null or empty text gives null, and text without a pattern is returned as is. With a pattern,
     * "12.5" becomes "12.50". The decimal separator follows the default locale, and non-numeric
     * text throws NumberFormatException.
     */
    override fun formattedText(context: Context) = text?.takeIf { it.isNotEmpty() }?.let { txt ->
        formatPatternRes?.let { textPattern ->
            val formattedText = String.format("%.2f", txt.toDouble())
            val textArgs = ArrayList<Any>(1).apply {
                add(formattedText)
                addAll(additionalArgs ?: emptyArray())
            }.toTypedArray()
            context.getString(textPattern, *textArgs)
        } ?: txt
    }
}
