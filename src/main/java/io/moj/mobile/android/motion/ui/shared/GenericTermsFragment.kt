/*
 * Terms fragment that shows no alert on accept. On decline it shows an alert whose title and
 * message can be overridden through the arguments.
 */
package io.moj.mobile.android.motion.ui.shared

import android.os.Bundle
import androidx.annotation.StringRes
import io.moj.mobile.android.motion.R

class GenericTermsFragment : TermsFragment() {
    companion object {
        fun newArguments(url: String, subtitle: String): Bundle {
            return TermsFragment.newArguments(url, subtitle)
        }

        fun newArguments(url: String, subtitle: String, @StringRes declineDialogTitleResId: Int?, @StringRes declineDialogMessageResId: Int?): Bundle {
            // Passes false for the boolean flag of TermsFragment.newArguments and forwards the
            // optional decline texts.
            return TermsFragment.newArguments(url, subtitle, false, declineDialogTitleResId, declineDialogMessageResId)
        }

        fun newInstance(url: String, subtitle: String): GenericTermsFragment {
            return GenericTermsFragment().apply { arguments = newArguments(url, subtitle) }
        }
    }

    override fun showAlertOnAccept(): Boolean {
        return false
    }

    override fun showAlertOnDecline(): Boolean {
        // These defaults apply unless the arguments contain the override keys read below.
        var titleResId = R.string.tos_decline_dialog_title
        var messageResId = R.string.tos_decline_dialog_message
        arguments?.let { args ->
            if (args.containsKey("ARG_DECLINE_DIALOG_TITLE")) titleResId = args.getInt("ARG_DECLINE_DIALOG_TITLE")
            if (args.containsKey("ARG_DECLINE_DIALOG_MESSAGE")) messageResId = args.getInt("ARG_DECLINE_DIALOG_MESSAGE")
        }
        // This fragment listens for the dialog's clicks. Inside apply, javaClass is the dialog's
        // class, so the dialog's class name becomes the tag, and the method returns true once the
        // dialog is shown.
        AlertDialogFragment.Builder(requireContext())
            .title(titleResId)
            .message(requireContext().getString(messageResId))
            .positiveButton(R.string.ok)
            .build().apply {
                setOnClickListener(this@GenericTermsFragment)
                show(this@GenericTermsFragment.parentFragmentManager, javaClass.simpleName)
            }
        return true
    }
}
