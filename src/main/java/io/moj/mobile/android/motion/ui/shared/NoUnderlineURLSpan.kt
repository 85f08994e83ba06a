package io.moj.mobile.android.motion.ui.shared

import android.text.Spannable
import android.text.Spanned
import android.text.TextPaint
import android.text.style.URLSpan
import android.view.View

/**
 * A link drawn without underline (optionally bold, optionally in its own colour) that runs a
 * listener when tapped instead of opening its url.
 */
class NoUnderlineURLSpan(
    url: String,
    private val bold: Boolean,
    private val color: Int?,
    private val listener: View.OnClickListener?
) : URLSpan(url) {

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = false
        ds.isFakeBoldText = bold
        color?.let { ds.color = it }
    }

    override fun onClick(widget: View) {
        if (listener != null) {
            listener.onClick(widget)
        } else {
            super.onClick(widget)
        }
    }

    companion object {

        /**
         * Makes the first occurrence of [text] in [spannable] a link. Returns the span, or null
         * when [text] is empty or not in [spannable]. The text view needs a LinkMovementMethod for
         * the link to be tapped.
         */
        fun link(spannable: Spannable, text: String, bold: Boolean, color: Int, listener: View.OnClickListener?): NoUnderlineURLSpan? =
            link(spannable, text, bold, color as Int?, listener)

        /** As [link], in the text's link colour. */
        fun link(spannable: Spannable, text: String, bold: Boolean, listener: View.OnClickListener?): NoUnderlineURLSpan? =
            link(spannable, text, bold, null as Int?, listener)

        private fun link(spannable: Spannable, text: String, bold: Boolean, color: Int?, listener: View.OnClickListener?): NoUnderlineURLSpan? {
            if (text.isEmpty()) return null
            val start = spannable.toString().indexOf(text)
            if (start < 0) return null

            val span = NoUnderlineURLSpan(text, bold, color, listener)
            spannable.setSpan(span, start, start + text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            return span
        }
    }
}
