/*
 * Shows a single-choice dialog listing every MeasurementUnit and preselects the one stored in its
 * arguments by newInstance. Tapping a row only records its position. The positive button maps that
 * position back with fromOrdinal and reports it to the listener given to setListener, while cancel
 * just dismisses.
 */
package io.moj.mobile.android.motion.ui.settings.account

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.ArrayAdapter

import androidx.appcompat.app.AlertDialog

import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.shared.BaseDialogFragment
import io.moj.motion.base.util.MeasurementUnit

/**
 * Allows the selection of the preferred measurement unit
 */
class UnitSelectorDialogFragment : BaseDialogFragment(), DialogInterface.OnClickListener {
    private var listener: OnUnitSelectListener? = null
    /**
     * Position in the list, which equals the unit's ordinal. It stays 0 when the initial key
     * matches no unit.
     */
    private var selectedIndex: Int = 0

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val b = AlertDialog.Builder(requireActivity())
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.settings_general_unit_selector_dialog_button_positive, this)

        val unitKey = requireArguments().getString(ARG_INITIAL_UNIT)
        val initialUnit = MeasurementUnit.fromKey(unitKey)

        val adapter = ArrayAdapter<String>(requireActivity(), R.layout.select_dialog_singlechoice)
        // Entries are appended in values() order, so list position equals ordinal, which the
        // positive button's fromOrdinal lookup depends on.
        for (unit in MeasurementUnit.values()) {
            adapter.add(requireContext().getString(unit.resId))
            if (unit == initialUnit) {
                selectedIndex = adapter.count - 1
            }
        }

        b.setSingleChoiceItems(adapter, selectedIndex, this)
        return b.create()
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                val selectedUnit = MeasurementUnit.fromOrdinal(selectedIndex)
                // With no listener set, the selection is dropped silently.
                listener?.onUnitSelected(selectedUnit)
            }
            in 0..Int.MAX_VALUE -> {
                selectedIndex = which
            }
        }
    }

    interface OnUnitSelectListener {
        /**
         * Listener called on clicking the positive button of the alert dialog.
         * @param unit the selected [MeasurementUnit]
         */
        fun onUnitSelected(unit: MeasurementUnit)
    }

    companion object {
        private const val ARG_INITIAL_UNIT = "ARG_INITIAL_UNIT"
        val TAG: String = UnitSelectorDialogFragment::class.java.simpleName
        /**
         * The unit's key is stored, not the enum itself, and onCreateDialog turns it back into a
         * unit with fromKey.
         */
        fun newInstance(initialUnit: MeasurementUnit): UnitSelectorDialogFragment {
            val b = Bundle()
            b.putString(ARG_INITIAL_UNIT, initialUnit.key)
            return UnitSelectorDialogFragment().apply {
                this.arguments = b
            }
        }
    }

    fun setListener(listener: OnUnitSelectListener) {
        this.listener = listener
    }
}
