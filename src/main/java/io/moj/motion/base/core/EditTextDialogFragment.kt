package io.moj.motion.base.core

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.textfield.TextInputLayout
import io.moj.motion.base.R

/**
 * A dialog that asks for one line of text. Save sends Activity.RESULT_OK with the text under
 * [RESULT_TEXT] to the target fragment's onActivityResult; Cancel, Back or a tap outside send
 * Activity.RESULT_CANCELED. Without auto dismiss the dialog stays open after Save, so the target
 * can check the text, show an error with [setError] and dismiss the dialog itself once the text is
 * accepted.
 */
class EditTextDialogFragment : DialogFragment() {

    private var textInputLayout: TextInputLayout? = null
    private var editText: EditText? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_edit_text, null)

        textInputLayout = view.findViewById(R.id.text_input_layout)
        textInputLayout?.hint = args.getCharSequence(ARG_HINT)

        editText = view.findViewById<EditText>(R.id.edit_text).apply {
            inputType = args.getInt(ARG_INPUT_TYPE, InputType.TYPE_CLASS_TEXT)
            // 0 means no limit.
            val maxLength = args.getInt(ARG_MAX_INPUT_LENGTH)
            if (maxLength > 0) filters = arrayOf(InputFilter.LengthFilter(maxLength))
            // A recreated dialog keeps what the user typed; the initial text is set only once.
            if (savedInstanceState == null) {
                setText(args.getCharSequence(ARG_TEXT))
                setSelection(text.length)
            }
        }

        view.findViewById<TextView>(R.id.description).apply {
            val description = args.getCharSequence(ARG_DESCRIPTION)
            text = description
            visibility = if (description.isNullOrEmpty()) View.GONE else View.VISIBLE
        }

        val builder = AlertDialog.Builder(requireContext())
            .setTitle(args.getCharSequence(ARG_TITLE))
            .setView(view)
        // The positive button gets its listener in onStart, so a click does not close the dialog
        // by itself.
        args.getCharSequence(ARG_POSITIVE_BUTTON)?.let { builder.setPositiveButton(it, null) }
        args.getCharSequence(ARG_NEGATIVE_BUTTON)?.let {
            builder.setNegativeButton(it) { _, _ -> sendResult(Activity.RESULT_CANCELED, null) }
        }
        return builder.create()
    }

    override fun onStart() {
        super.onStart()
        (dialog as? AlertDialog)?.getButton(DialogInterface.BUTTON_POSITIVE)?.setOnClickListener {
            onPositiveClicked()
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        sendResult(Activity.RESULT_CANCELED, null)
    }

    override fun onDestroyView() {
        textInputLayout = null
        editText = null
        super.onDestroyView()
    }

    /**
     * Shows [error] under the text field; null clears it.
     */
    fun setError(error: CharSequence?) {
        textInputLayout?.error = error
    }

    private fun onPositiveClicked() {
        // A new attempt starts without the error of the previous one.
        setError(null)
        sendResult(Activity.RESULT_OK, editText?.text?.toString() ?: "")
        if (requireArguments().getBoolean(ARG_AUTO_DISMISS)) {
            dismissAllowingStateLoss()
        }
    }

    private fun sendResult(resultCode: Int, text: String?) {
        val data = Intent().apply { text?.let { putExtra(RESULT_TEXT, it) } }
        targetFragment?.onActivityResult(targetRequestCode, resultCode, data)
    }

    class Builder(private val context: Context) {
        private val arguments = Bundle()
        private var targetFragment: Fragment? = null
        private var requestCode = 0

        fun title(@StringRes titleResId: Int, vararg formatArgs: Any?): Builder =
            apply { arguments.putCharSequence(ARG_TITLE, context.getString(titleResId, *formatArgs)) }

        fun text(text: CharSequence?): Builder = apply { arguments.putCharSequence(ARG_TEXT, text) }

        fun hint(hint: CharSequence?): Builder = apply { arguments.putCharSequence(ARG_HINT, hint) }

        /**
         * A note shown under the text field.
         */
        fun description(@StringRes descriptionResId: Int): Builder =
            apply { arguments.putCharSequence(ARG_DESCRIPTION, context.getText(descriptionResId)) }

        fun positiveButton(@StringRes textResId: Int): Builder =
            apply { arguments.putCharSequence(ARG_POSITIVE_BUTTON, context.getText(textResId)) }

        fun negativeButton(@StringRes textResId: Int): Builder =
            apply { arguments.putCharSequence(ARG_NEGATIVE_BUTTON, context.getText(textResId)) }

        /**
         * True closes the dialog on Save; false leaves closing to the target.
         */
        fun autoDismiss(autoDismiss: Boolean): Builder = apply { arguments.putBoolean(ARG_AUTO_DISMISS, autoDismiss) }

        /**
         * One of the [InputType] combinations.
         */
        fun inputType(inputType: Int): Builder = apply { arguments.putInt(ARG_INPUT_TYPE, inputType) }

        /**
         * The most characters that can be typed; 0 means no limit.
         */
        fun maxInputLength(maxInputLength: Int): Builder =
            apply { arguments.putInt(ARG_MAX_INPUT_LENGTH, maxInputLength) }

        fun target(fragment: Fragment, requestCode: Int): Builder = apply {
            targetFragment = fragment
            this.requestCode = requestCode
        }

        fun show(manager: FragmentManager, tag: String?): EditTextDialogFragment =
            EditTextDialogFragment().also { dialog ->
                dialog.arguments = Bundle(arguments)
                targetFragment?.let { dialog.setTargetFragment(it, requestCode) }
                dialog.show(manager, tag)
            }
    }

    companion object {
        const val TAG = "EditTextDialogFragment"

        /**
         * The key of the entered text in the result intent.
         */
        const val RESULT_TEXT = "RESULT_TEXT"

        private const val ARG_TITLE = "ARG_TITLE"
        private const val ARG_TEXT = "ARG_TEXT"
        private const val ARG_HINT = "ARG_HINT"
        private const val ARG_DESCRIPTION = "ARG_DESCRIPTION"
        private const val ARG_POSITIVE_BUTTON = "ARG_POSITIVE_BUTTON"
        private const val ARG_NEGATIVE_BUTTON = "ARG_NEGATIVE_BUTTON"
        private const val ARG_AUTO_DISMISS = "ARG_AUTO_DISMISS"
        private const val ARG_INPUT_TYPE = "ARG_INPUT_TYPE"
        private const val ARG_MAX_INPUT_LENGTH = "ARG_MAX_INPUT_LENGTH"
    }
}
