package io.moj.mobile.android.motion.ui.shared

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * A message dialog with up to three buttons. The button that is pressed goes to the target
 * fragment's onActivityResult as the result code, which is its DialogInterface id:
 * [DialogInterface.BUTTON_POSITIVE] (the same value as Activity.RESULT_OK),
 * [DialogInterface.BUTTON_NEUTRAL] or [DialogInterface.BUTTON_NEGATIVE]; cancelling gives
 * Activity.RESULT_CANCELED. A listener set with [setOnClickListener] hears the button too, but it
 * is not kept when the dialog is recreated.
 */
class AlertDialogFragment : DialogFragment(), DialogInterface.OnClickListener {

    private var onClickListener: DialogInterface.OnClickListener? = null

    fun setOnClickListener(listener: DialogInterface.OnClickListener?) {
        onClickListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = requireArguments().getBoolean(ARG_CANCELABLE, true)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        // A title resource wins over a title text; newInstance with a resource id has no context
        // to resolve it.
        val title = args.getInt(ARG_TITLE_RES_ID).takeIf { it != 0 }?.let { getText(it) }
            ?: args.getCharSequence(ARG_TITLE)

        val builder = AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setMessage(args.getCharSequence(ARG_MESSAGE))
        args.getCharSequence(ARG_POSITIVE_BUTTON)?.let { builder.setPositiveButton(it, this) }
        args.getCharSequence(ARG_NEUTRAL_BUTTON)?.let { builder.setNeutralButton(it, this) }
        args.getCharSequence(ARG_NEGATIVE_BUTTON)?.let { builder.setNegativeButton(it, this) }
        return builder.create()
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        onClickListener?.onClick(dialog, which)
        sendResult(which)
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        sendResult(Activity.RESULT_CANCELED)
    }

    /**
     * With no target fragment, nothing is sent. The data is an empty Intent, never null.
     */
    private fun sendResult(resultCode: Int) {
        targetFragment?.onActivityResult(targetRequestCode, resultCode, Intent())
    }

    class Builder(private val context: Context) {
        private var title: CharSequence? = null
        private var message: CharSequence? = null
        private var positiveButton: CharSequence? = null
        private var negativeButton: CharSequence? = null
        private var cancelable = true
        private var targetFragment: Fragment? = null
        private var requestCode = 0

        fun title(@StringRes titleResId: Int, vararg formatArgs: Any?): Builder =
            title(context.getString(titleResId, *formatArgs))

        fun title(title: CharSequence?): Builder = apply { this.title = title }

        fun message(@StringRes messageResId: Int): Builder = message(context.getText(messageResId))

        fun message(message: CharSequence?): Builder = apply { this.message = message }

        fun positiveButton(@StringRes textResId: Int): Builder =
            apply { positiveButton = context.getText(textResId) }

        fun positiveButton(text: CharSequence?): Builder = apply { positiveButton = text }

        fun negativeButton(@StringRes textResId: Int): Builder =
            apply { negativeButton = context.getText(textResId) }

        fun cancelable(cancelable: Boolean): Builder = apply { this.cancelable = cancelable }

        /**
         * The fragment whose onActivityResult receives the pressed button under [requestCode].
         */
        fun target(fragment: Fragment, requestCode: Int): Builder = apply {
            targetFragment = fragment
            this.requestCode = requestCode
        }

        fun build(): AlertDialogFragment =
            newInstance(
                newArguments(title, 0, message, positiveButton, null, negativeButton, cancelable)
            ).also { dialog ->
                targetFragment?.let { dialog.setTargetFragment(it, requestCode) }
            }

        fun show(manager: FragmentManager, tag: String?): AlertDialogFragment =
            build().also { it.show(manager, tag) }
    }

    companion object {
        private const val ARG_TITLE = "ARG_TITLE"
        private const val ARG_TITLE_RES_ID = "ARG_TITLE_RES_ID"
        private const val ARG_MESSAGE = "ARG_MESSAGE"
        private const val ARG_POSITIVE_BUTTON = "ARG_POSITIVE_BUTTON"
        private const val ARG_NEUTRAL_BUTTON = "ARG_NEUTRAL_BUTTON"
        private const val ARG_NEGATIVE_BUTTON = "ARG_NEGATIVE_BUTTON"
        private const val ARG_CANCELABLE = "ARG_CANCELABLE"

        /**
         * A null button text leaves that button out.
         */
        fun newInstance(
            @StringRes titleResId: Int,
            message: String?,
            positiveButton: String?,
            neutralButton: String?,
            negativeButton: String?,
            cancelable: Boolean
        ): AlertDialogFragment = newInstance(
            newArguments(null, titleResId, message, positiveButton, neutralButton, negativeButton, cancelable)
        )

        /**
         * A dialog with at most a positive and a negative button; a null text leaves that button
         * out.
         */
        fun newInstance(
            @StringRes titleResId: Int,
            message: String?,
            positiveButton: String?,
            negativeButton: String?,
            cancelable: Boolean
        ): AlertDialogFragment = newInstance(
            newArguments(null, titleResId, message, positiveButton, null, negativeButton, cancelable)
        )

        /**
         * A null button text leaves that button out, and a null title shows the message alone.
         */
        fun newInstance(
            message: String?,
            positiveButton: String?,
            neutralButton: String?,
            negativeButton: String?,
            cancelable: Boolean,
            title: String?
        ): AlertDialogFragment = newInstance(
            newArguments(title, 0, message, positiveButton, neutralButton, negativeButton, cancelable)
        )

        private fun newInstance(arguments: Bundle): AlertDialogFragment =
            AlertDialogFragment().apply { this.arguments = arguments }

        private fun newArguments(
            title: CharSequence?,
            @StringRes titleResId: Int,
            message: CharSequence?,
            positiveButton: CharSequence?,
            neutralButton: CharSequence?,
            negativeButton: CharSequence?,
            cancelable: Boolean
        ): Bundle = Bundle().apply {
            putCharSequence(ARG_TITLE, title)
            putInt(ARG_TITLE_RES_ID, titleResId)
            putCharSequence(ARG_MESSAGE, message)
            putCharSequence(ARG_POSITIVE_BUTTON, positiveButton)
            putCharSequence(ARG_NEUTRAL_BUTTON, neutralButton)
            putCharSequence(ARG_NEGATIVE_BUTTON, negativeButton)
            putBoolean(ARG_CANCELABLE, cancelable)
        }
    }
}
