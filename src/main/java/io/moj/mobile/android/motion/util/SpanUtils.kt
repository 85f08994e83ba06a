package io.moj.mobile.android.motion.util

import android.content.Context
import android.text.SpannableString
import android.view.View
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.shared.NoUnderlineURLSpan
import io.moj.mobile.module.utility.android.extension.resolveColorAttr

/**
 * Texts with tappable parts, drawn in the theme's link colour without underline. The text view
 * showing them needs a LinkMovementMethod.
 */
object SpanUtils {

    /** [text] with its first occurrence of [linkedText] running [listener] when tapped. */
    fun getLinkableText(context: Context, text: String, linkedText: String, listener: View.OnClickListener): SpannableString {
        return getLinkableText(context, text, arrayOf(linkedText), arrayOf(listener))
    }

    /**
     * [text] with each of [linkedTexts] running the listener of the same index when tapped. Parts
     * not found in the text, or without a listener, stay plain.
     */
    fun getLinkableText(
        context: Context,
        text: String,
        linkedTexts: Array<String>,
        listeners: Array<out View.OnClickListener>
    ): SpannableString {
        val spannable = SpannableString(text)
        val linkColor = context.resolveColorAttr(R.attr.textLinkColor)
        linkedTexts.forEachIndexed { index, linkedText ->
            listeners.getOrNull(index)?.let { listener ->
                NoUnderlineURLSpan.link(spannable, linkedText, false, linkColor, listener)
            }
        }
        return spannable
    }
}
