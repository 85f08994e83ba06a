/*
 * Shows a list of strings in an AlertDialog and returns the one the user picked. The arguments
 * built by newArguments carry the list, the initial selection, the title text and a title resource
 * ID. onCreateDialog inflates the layout, fills a SimpleListAdapter tinted with the theme's
 * colorPrimary, and wires both buttons to onClick. OK sends the adapter's selectedItem through
 * onResult under RESULT_TEXT, which getSelectionFromResult reads back. Any other button calls
 * onCancel.
 */
package io.moj.mobile.android.motion.ui.shared

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ListView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import io.moj.mobile.android.motion.R
import io.moj.motion.base.extention.getDefaultString
import io.moj.mobile.module.utility.android.extension.string
import io.moj.mobile.module.utility.android.extension.stringArrayList
import io.moj.mobile.module.utility.android.view.ThemeUtils

class SingleChoicePickerDialog : ResultDialogFragment(), DialogInterface.OnClickListener {
    private lateinit var listView: ListView
    private lateinit var adapter: SimpleListAdapter

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view =
            LayoutInflater.from(context).inflate(R.layout.fragment_single_choice_picker, null, false)

        // requireArguments throws if the dialog was created without arguments, so build it through
        // newInstance or newArguments.
        view.findViewById<TextView>(R.id.txt_title).text = requireArguments().getString(ARG_TITLE)
        listView = view.findViewById(R.id.list)
        adapter =
            SimpleListAdapter(requireContext(), ThemeUtils.getTypedValue(requireContext(), R.attr.colorPrimary).data)
        listView.adapter = adapter
        adapter.setList(arguments.stringArrayList(ARG_LIST), arguments.string(ARG_SELECTED_ITEM))
        return AlertDialog.Builder(requireActivity())
            .setNegativeButton(R.string.cancel, this)
            .setPositiveButton(R.string.ok, this)
            .setCancelable(true)
            .also { isCancelable = true } // be explicit
            .setView(view)
            .create()
    }

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                // The extra is null when the user tapped nothing and no initial selection was
                // passed.
                onResult(which, Intent().apply { putExtra(RESULT_TEXT, adapter.selectedItem) })
            }
            else -> {
                // Cancel and any other button code end in onCancel, which receives the clicked
                // dialog.
                onCancel(dialog!!)
            }
        }
    }

    override val screenSuffix: String? get() {
        // Bundle.getInt returns 0 for a missing key, so this returns null early only when there
        // are no arguments at all. Otherwise the resource ID is resolved through getDefaultString.
        val res = arguments?.getInt(ARG_TITLE_RES_ID) ?: return null
        return context?.getDefaultString(res)
    }

    companion object {
        val TAG: String = SingleChoicePickerDialog::class.java.simpleName

        const val RESULT_TEXT = "RESULT_TEXT"
        private const val ARG_LIST = "ARG_LIST"
        private const val ARG_SELECTED_ITEM = "ARG_SELECTED_ITEM"
        private const val ARG_TITLE = "ARG_TITLE"
        private const val ARG_TITLE_RES_ID = "ARG_TITLE_RES_ID"

        fun newInstance(
            title: String,
            list: List<String>,
            selectedItem: String?,
            @StringRes titleResId: Int
        ) =
            SingleChoicePickerDialog().apply {
                arguments = newArguments(title, list, selectedItem, titleResId)
            }

        fun newArguments(
            title: String,
            list: List<String>,
            selectedItem: String?,
            @StringRes titleResId: Int
        ): Bundle {
            val args = Bundle()
            // The list is copied into an ArrayList because putStringArrayList takes only that
            // type.
            args.putStringArrayList(ARG_LIST, ArrayList(list))
            args.putString(ARG_SELECTED_ITEM, selectedItem)
            args.putString(ARG_TITLE, title)
            args.putInt(ARG_TITLE_RES_ID, titleResId)
            return args
        }

        fun getSelectionFromResult(intent: Intent?) = intent?.getStringExtra(RESULT_TEXT)
    }

}
