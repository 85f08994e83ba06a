/*
 * Shows a waiting dialog whose message and cancel flag are kept in the fragment's arguments
 * Bundle, so both survive when the FragmentManager recreates the fragment. Callers build it
 * through Builder or newInstance, which fill the arguments. onCreate then reads the cancel flag,
 * and onCreateDialog reads the message and inflates the layout.
 */
package io.moj.motion.base.core

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import io.moj.motion.base.R

/**
 * A dialog with a spinning progress bar and a message, shown while the user has to wait.
 */
class ProgressDialogFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Defaults to cancelable when the key is absent; requireArguments throws if the fragment
        // was created without arguments.
        isCancelable = requireArguments().getBoolean(ARG_CANCELABLE, true)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Inflated with a null parent because the AlertDialog hosts the view; a null message
        // leaves the text empty.
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_progress, null)
        view.findViewById<TextView>(R.id.message).text = requireArguments().getCharSequence(ARG_MESSAGE)
        return AlertDialog.Builder(requireContext())
            .setView(view)
            .create()
    }

    class Builder(private val context: Context) {
        private var message: CharSequence? = null
        private var cancelable = true

        /**
         * Resolves the text at once with the builder's context, so styled spans of the resource
         * are kept.
         */
        fun message(@StringRes messageResId: Int): Builder = apply { message = context.getText(messageResId) }

        fun cancelable(cancelable: Boolean): Builder = apply { this.cancelable = cancelable }

        /**
         * Returns the shown fragment so the caller can dismiss it later.
         */
        fun show(manager: FragmentManager, tag: String?): ProgressDialogFragment =
            newInstance(message, cancelable).also { it.show(manager, tag) }
    }

    companion object {
        const val TAG = "ProgressDialogFragment"

        private const val ARG_MESSAGE = "ARG_MESSAGE"
        private const val ARG_CANCELABLE = "ARG_CANCELABLE"

        fun newInstance(message: CharSequence?, cancelable: Boolean): ProgressDialogFragment =
            ProgressDialogFragment().apply {
                arguments = Bundle().apply {
                    putCharSequence(ARG_MESSAGE, message)
                    putBoolean(ARG_CANCELABLE, cancelable)
                }
            }
    }
}
