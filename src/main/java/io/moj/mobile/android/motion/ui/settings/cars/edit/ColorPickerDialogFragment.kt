/*
 * Shows a list of colors inside an alert dialog and reports the chosen color's key back through
 * onResult. newInstance stores the starting color's key in the arguments, and onCreateDialog
 * parses it back and highlights it in the adapter. Each item tap moves both the selectedColor
 * field and the highlight. The OK button then sends the selection as EXTRA_COLOR and dismisses the
 * dialog.
 */
package io.moj.mobile.android.motion.ui.settings.cars.edit

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ListView

import androidx.appcompat.app.AlertDialog

import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.model.AssetColor
import io.moj.mobile.android.motion.ui.shared.ResultDialogFragment
import io.moj.mobile.module.utility.android.extension.enableTopScrollIndicators
import io.moj.motion.base.analytics.Screen

class ColorPickerDialogFragment : ResultDialogFragment(), AdapterView.OnItemClickListener, DialogInterface.OnClickListener {

    override val screen: Screen? = null
    /**
     * Current choice; seeded from the arguments in onCreateDialog and replaced on each item tap,
     * so OK sends whichever color was tapped last.
     */
    private var selectedColor: AssetColor? = null
    /**
     * Assigned in onCreateDialog; onItemClick reads it, which relies on the dialog having been
     * built first.
     */
    private lateinit var adapter: ColorPickerAdapter

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val view = LayoutInflater.from(context).inflate(R.layout.fragment_color_picker, null, false)

        // Inverse of newInstance, which stores AssetColor.key under this extra; the !! below
        // assumes this lookup yields a color.
        selectedColor = AssetColor.fromString(arguments?.getString(EXTRA_SELECTED_COLOR))

        view.findViewById<ListView>(R.id.list).run {
            enableTopScrollIndicators()
            // Inside run the bare adapter refers to the ListView's own property, so the also block
            // is what keeps the fragment's field pointing at the same adapter instance.
            adapter = ColorPickerAdapter(requireContext()).also {
                this@ColorPickerDialogFragment.adapter = it
                it.setSelectedColor(selectedColor!!)
            }
            onItemClickListener = this@ColorPickerDialogFragment
        }

        return AlertDialog.Builder(requireContext())
            .setView(view)
            .setPositiveButton(R.string.ok, this)
            .setNegativeButton(R.string.cancel, this)
            .create()
    }

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        val color = adapter.getItem(position)
        selectedColor = color
        adapter.setSelectedColor(color)
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        when {
            which == DialogInterface.BUTTON_POSITIVE -> {
                // With no selection, pressing OK sends no result and dismiss is not called here.
                selectedColor?.let { color ->
                    onResult(
                        which, Intent().apply {
                            putExtra(EXTRA_COLOR, color.key)
                        }
                    )
                    dismiss()
                }
            }
            // Dialog button constants are negative, so this branch matches only non-negative
            // indexes.
            which >= 0 -> {
                dismiss()
            }
        }
    }

    companion object {

        val TAG: String = ColorPickerDialogFragment::class.java.simpleName

        const val EXTRA_SELECTED_COLOR = "EXTRA_SELECTED_COLOR"
        const val EXTRA_COLOR = "EXTRA_COLOR"

        /**
         * The key written here is read back in onCreateDialog through AssetColor.fromString.
         */
        fun newInstance(selected: AssetColor): ColorPickerDialogFragment {
            val frag = ColorPickerDialogFragment()
            val b =
                Bundle().apply {
                    putString(
                        EXTRA_SELECTED_COLOR,
                        selected.key
                    )
                }
            frag.arguments = b
            return frag
        }
    }
}
