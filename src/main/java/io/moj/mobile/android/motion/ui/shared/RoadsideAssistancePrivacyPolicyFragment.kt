/*
 * Shows the roadside assistance privacy policy as a TermsFragment with its own layout, title and
 * subtitle. Accept starts off disabled, and the accept and decline controls are hidden. The
 * companion reads the policy URL from a string resource and passes it with the subtitle to
 * TermsFragment.newArguments, so newInstance and TermsActivity build the same argument bundle.
 */
package io.moj.mobile.android.motion.ui.shared

import android.content.Context
import android.os.Bundle
import android.view.View
import io.moj.mobile.android.motion.R
import io.moj.mobile.module.utility.android.extension.resolveColorAttr

class RoadsideAssistancePrivacyPolicyFragment : TermsFragment() {
    override fun getLayoutResId() = R.layout.fragment_allstate_tos_radio

    override fun isAcceptEnabledByDefault() = false

    override fun showAcceptAndDecline() = false

    override fun getAcceptButtonColor(): Int {
        // Returns -1 when the fragment has no context, because resolveColorAttr is only reached
        // through a non-null context.
        return context?.resolveColorAttr(R.attr.primaryForegroundColor) ?: -1
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // The toolbar is set up on the view only after the base class has finished its own view
        // setup.
        onToolbarSetup(view, true)
    }

    override fun getSubtitleResId(): Int = R.string.roadside_assistance_privacy_policy_subtitle

    override fun getTitleResId(): Int = R.string.roadside_assistance_provider_name

    companion object {

        fun newInstance(context: Context, subtitle: String) =
            RoadsideAssistancePrivacyPolicyFragment().apply {
                arguments =
                    newArguments(context, subtitle)
            }

        fun newArguments(context: Context, subtitle: String): Bundle {
            val url = context.getString(R.string.roadside_assistance_privacy_policy_url)
            return TermsFragment.newArguments(url, subtitle, acceptTermsDisabled = false)
        }
    }
}
