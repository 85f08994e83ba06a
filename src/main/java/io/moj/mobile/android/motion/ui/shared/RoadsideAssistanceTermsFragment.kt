/*
 * Shows the roadside assistance terms loaded from a URL string resource, with an optional
 * confirmation before declining. The decline dialog's title and message resource IDs travel in the
 * fragment arguments. When both are non-zero, declining opens an AlertDialogFragment, and that
 * dialog's button clicks come back to this fragment's onClick. There the negative button is
 * dropped and every other button is passed to TermsFragment.
 */
package io.moj.mobile.android.motion.ui.shared

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import io.moj.mobile.android.motion.R

class RoadsideAssistanceTermsFragment : TermsFragment() {

    override fun getLayoutResId() = R.layout.fragment_terms_of_service

    override fun showAlertOnAccept() = false

    override fun showAlertOnDecline(): Boolean {
        // A missing argument or a missing bundle reads as 0, and 0 turns the dialog off. Both IDs
        // must be non-zero for it to show.
        val title = arguments?.getInt("ARG_DECLINE_DIALOG_TITLE") ?: 0
        val message = arguments?.getInt("ARG_DECLINE_DIALOG_MESSAGE") ?: 0
        if (title != 0 && message != 0) {
            AlertDialogFragment.Builder(requireContext())
                .title(title)
                .message(getContext()?.getString(message).orEmpty())
                .positiveButton(R.string.tos_decline)
                .negativeButton(R.string.cancel)
                .build()
                .apply {
                    // Clicks on the dialog's buttons reach onClick below, so the positive decline
                    // button goes on through super.onClick.
                    setOnClickListener(this@RoadsideAssistanceTermsFragment)
                    show(this@RoadsideAssistanceTermsFragment.parentFragmentManager, this.javaClass.simpleName)
                }
            // Returns whether the confirmation dialog was shown.
            return true
        } else {
            return false
        }
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (which) {
            // The negative button is ignored so it doesn't decline the terms
            DialogInterface.BUTTON_NEGATIVE -> {
            }
            else ->
                super.onClick(dialog, which)
        }
    }

    override fun getSubtitleResId(): Int = R.string.tos_decline_dialog_title

    companion object {

        fun newArguments(
            context: Context,
            subtitle: String,
            declineDialogTitle: Int?,
            declineDialogMessage: Int?
        ): Bundle {
            val url = context.getString(R.string.roadside_assistance_terms_url)
            return TermsFragment.newArguments(
                url,
                subtitle,
                acceptTermsDisabled = false,
                declineDialogTitle,
                declineDialogMessage
            )
        }
    }
}
