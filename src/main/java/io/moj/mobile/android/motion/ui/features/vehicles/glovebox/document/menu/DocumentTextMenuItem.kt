package io.moj.mobile.android.motion.ui.features.vehicles.glovebox.document.menu

import android.content.Context
import androidx.annotation.StringRes
import io.moj.mobile.android.motion.ui.features.vehicles.glovebox.document.DocumentMenuItemType

/**
 * A row holding text the user enters. With [formatPatternRes], the text is shown through that
 * pattern as its first argument, followed by [additionalArgs].
 */
open class DocumentTextMenuItem(
    type: DocumentMenuItemType,
    text: String?,
    @StringRes val formatPatternRes: Int? = null,
    val additionalArgs: Array<Any>? = null
) : DocumentMenuItem(type, text) {

    /**
     * Null when there is no text.
     */
    open fun formattedText(context: Context): String? = text?.let { txt ->
        formatPatternRes?.let { context.getString(it, txt, *(additionalArgs ?: emptyArray())) } ?: txt
    }
}
