package io.moj.mobile.module.utility.android.os

import android.os.Build
import android.text.Html
import android.text.Spanned

object HtmlUtils {

    /**
     * Cross platform compatible HTML text interpretation.
     * @param html HTML formatted [String].
     * @return Interpreted [Spanned] text to be displayed within a [android.widget.TextView].
     */
    fun fromHtml(html: String?): Spanned =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FROM_HTML_MODE_LEGACY keeps the same output as the older overload used below API 24.
            Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(html)
        }

}
