/*
 * Shows a static information screen: it inflates the settings info layout, renders an HTML string
 * resource into its first text view and turns one URL inside that text into a tappable link.
 * Tapping the link hands the URL resource, a title resource and a back-tap analytics event to
 * UrlUtils.launch. A failed link is logged instead of crashing, and the text is still shown.
 */
package io.moj.mobile.android.motion.ui.home.misc

import android.os.Bundle
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.moj.java.sdk.logging.Log
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.shared.NoUnderlineURLSpan
import io.moj.mobile.android.motion.util.UrlUtils
import io.moj.mobile.module.utility.android.os.HtmlUtils
import io.moj.motion.base.analytics.Event
import io.moj.motion.base.core.BaseFragment

class InfoFragment : BaseFragment() {

    companion object {
        private val TAG = InfoFragment::class.java.simpleName

        fun newInstance(): InfoFragment {
            return InfoFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_settings_info, container, false)
        val textView = view.findViewById(R.id.txt_info1) as TextView
        // A Spannable copy of the parsed HTML is built so spans can be set on the text; the link
        // step below works on this object.
        val spannable = Spannable.Factory.getInstance().newSpannable(HtmlUtils.fromHtml(getString(R.string.settings_information_body1)))
        try {
            val link = getString(R.string.menu_additional_info_url1)
            val span = NoUnderlineURLSpan.link(spannable, link, false, View.OnClickListener {
                UrlUtils.launch(requireContext(),
                                R.string.menu_additional_info_url1,
                                R.string.settings_about_info_and_faq,
                                Event.ABOUT_INFO_AND_FAQ_BACK_TAPPED)
            })
            // Text and movement method are set before the null check, so the body still appears,
            // just without the link, when the URL can't be linked. LinkMovementMethod is what
            // makes the span respond to taps.
            textView.text = spannable
            textView.movementMethod = LinkMovementMethod.getInstance()

            // A null span means link produced no span for this URL; throwing here sends that case
            // down the same logging path as any other IllegalStateException from the block.
            if (span == null) {
                throw IllegalStateException("Could not link '$link'")
            }
        } catch (ex: IllegalStateException) {
            Log.e(TAG, "Could not link legal footer - this is likely due to a missing translation", ex)
        }

        return view
    }
}
