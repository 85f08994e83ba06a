/*
 * Builds a one-field alert dialog for the VIN. The starting text comes from the newInstance
 * argument. The positive button packs the trimmed text into an Intent and calls the target
 * fragment's onActivityResult directly. getResult reads the text back from that Intent. The caller
 * must set a target fragment and request code before showing the dialog.
 */
package io.moj.mobile.android.motion.ui.settings.cars.edit

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import io.moj.mobile.android.motion.R

/**
 * Edits the VIN of a vehicle. The entered VIN goes back to the target fragment's onActivityResult
 * (read it with getResult); cancelling sends nothing.
 */
class VinEditDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val editText = EditText(requireContext()).apply {
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            // AllCaps upper-cases letters as they are entered, and LengthFilter caps the text at
            // 17 characters, including pasted text and the initial setText.
            filters = arrayOf(InputFilter.AllCaps(), InputFilter.LengthFilter(VIN_LENGTH))
            setText(arguments?.getString(ARG_VIN))
            // Places the cursor after the existing text; with a null argument the field is empty
            // and the cursor sits at 0.
            setSelection(text.length)
        }
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.car_profile_vin)
            .setView(editText)
            .setPositiveButton(R.string.save) { _, _ ->
                val data = Intent().putExtra(RESULT_VIN, editText.text.toString().trim())
                // With no target fragment the saved VIN is silently dropped; the dialog still
                // closes.
                targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, data)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }

    companion object {
        val TAG: String = VinEditDialogFragment::class.java.simpleName

        private const val ARG_VIN = "ARG_VIN"
        private const val RESULT_VIN = "RESULT_VIN"

        /** A vehicle identification number has 17 characters. */
        private const val VIN_LENGTH = 17

        fun newInstance(vin: String?): VinEditDialogFragment {
            return VinEditDialogFragment().apply {
                arguments = Bundle().apply { putString(ARG_VIN, vin) }
            }
        }

        fun getResult(data: Intent?): String? = data?.getStringExtra(RESULT_VIN)
    }
}
