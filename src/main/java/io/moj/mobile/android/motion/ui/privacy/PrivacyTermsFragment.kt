/*
 * Shows a terms screen built on TermsFragment, pointing at the forced-terms URL string with custom
 * accept and decline labels and no alerts on either choice. When a prior choice is passed in the
 * arguments, it marks that choice with a check image once the view is created. The factory methods
 * pack the URL, subtitle and optional choice into a Bundle that onCreateView later reads.
 */
package io.moj.mobile.android.motion.ui.privacy

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.shared.TermsFragment
import io.moj.mobile.module.utility.android.extension.resolveColorAttr

class PrivacyTermsFragment : TermsFragment() {
    companion object {
        /**
         * Arguments are set before the fragment is attached, so the framework keeps them when it
         * recreates the fragment.
         */
        fun newInstance(context: Context, subtitle: String, isAccepted: Boolean?): PrivacyTermsFragment =
            PrivacyTermsFragment().apply {
                arguments = newArguments(context, subtitle, isAccepted)
            }

        private const val ARG_IS_ACCEPTED = "ARG_IS_ACCEPTED"

        /**
         * A null isAccepted leaves ARG_IS_ACCEPTED out of the Bundle, which onCreateView treats as
         * no prior choice, so neither check image is shown.
         */
        fun newArguments(context: Context, subtitle: String, isAccepted: Boolean?): Bundle {
            val url = context.getString(R.string.home_forced_terms_acceptance_url)
            return TermsFragment.newArguments(url, subtitle, true).apply {
                isAccepted?.let {
                    putBoolean(ARG_IS_ACCEPTED, it)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState)?.apply {
            // Only runs when the key was stored, so the false default of getBoolean is never used:
            // true shows the accept check and false shows the decline check.
            if (arguments != null && requireArguments().containsKey(ARG_IS_ACCEPTED)) {
                val isAccepted =
                    if (arguments != null && requireArguments().containsKey(ARG_IS_ACCEPTED)) {
                        arguments?.getBoolean(ARG_IS_ACCEPTED, false)
                    } else null
                isAccepted?.let {
                    when {
                        it -> {
                            findViewById<View>(R.id.img_accept_check).visibility = View.VISIBLE
                        }
                        it == false -> {
                            findViewById<View>(R.id.img_decline_check).visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
    }

    override fun getLayoutResId(): Int = R.layout.fragment_sign_up_tos_radio
    override fun isAcceptEnabledByDefault(): Boolean = true
    override fun getAcceptStringId(): Int = R.string.tos_marketing_opt_in_yes
    override fun getDeclineStringId(): Int = R.string.tos_marketing_opt_in_no
    override fun showAlertOnAccept(): Boolean = false
    override fun showAlertOnDecline(): Boolean = false
    /**
     * Falls back to white when the fragment has no context, such as when it is not attached.
     */
    override fun getAcceptButtonColor(): Int = context?.resolveColorAttr(R.attr.textLinkColor) ?: Color.WHITE
}
