/*
 * Dialog for picking a vehicle model style, with the current color and model passed in the
 * arguments as string keys. onCreateDialog parses those keys back and builds the adapter from
 * them. It registers the fragment as both the row click listener and the OK/Cancel handler. Row
 * clicks only move the highlight. The choice is reported only on OK, through onResult, as an
 * intent whose EXTRA_MODEL holds the model's storage key.
 */
package io.moj.mobile.android.motion.ui.settings.cars.edit

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.model.AssetColor
import io.moj.mobile.android.motion.data.model.DecoratedVehicle
import io.moj.mobile.android.motion.ui.shared.ResultDialogFragment
import io.moj.mobile.module.utility.android.extension.enableTopScrollIndicators
import io.moj.motion.base.analytics.Screen

class CarAppearanceDialogFragment : ResultDialogFragment(),
                                    AdapterView.OnItemClickListener,
                                    DialogInterface.OnClickListener {

    override val screen: Screen? get() {
        return null
    }

    private var selectedColor: AssetColor? = null
    private var selectedModel: DecoratedVehicle.Model? = null

    private var adapter: CarAppearanceAdapter? = null

    companion object {
        val TAG: String = CarAppearanceDialogFragment::class.java.simpleName

        val EXTRA_SELECTED_COLOR = "EXTRA_SELECTED_COLOR"
        val EXTRA_SELECTED_MODEL = "EXTRA_SELECTED_MODEL"

        val EXTRA_COLOR = "EXTRA_COLOR"
        val EXTRA_MODEL = "EXTRA_MODEL"

        fun newInstance(
            selectedColor: AssetColor,
            selectedModel: DecoratedVehicle.Model
        ): CarAppearanceDialogFragment {
            val f = CarAppearanceDialogFragment()
            val args = Bundle()
            // Keys are stored instead of the objects, and onCreateDialog turns them back into
            // values with fromString.
            args.putString(EXTRA_SELECTED_COLOR, selectedColor.key)
            args.putString(EXTRA_SELECTED_MODEL, selectedModel.storageKey)
            f.arguments = args
            return f
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = LayoutInflater.from(context).inflate(R.layout.fragment_common_picker, null, false)
        val titleView = view.findViewById<TextView>(R.id.dialog_title)
        titleView.setText(R.string.car_profile_select_car_style)

        val args = arguments
        // With no arguments, fromString receives null for both the color and the model.
        selectedColor = AssetColor.fromString(
            if (args == null) null else requireArguments().getString(EXTRA_SELECTED_COLOR)
        )
        selectedModel = DecoratedVehicle.Model.fromString(
            if (args == null) null else requireArguments().getString(EXTRA_SELECTED_MODEL)
        )

        val listView = view.findViewById<ListView>(R.id.list)
        listView.enableTopScrollIndicators()
        val context = requireContext()
        adapter = CarAppearanceAdapter(context)
        // The fields are nullable, so !! asserts that both parsed values are present before they
        // reach the adapter.
        adapter!!.setSelectedColor((selectedColor)!!)
        adapter!!.setSelectedModel((selectedModel)!!)

        listView.adapter = adapter
        // Row clicks come back to onItemClick, and both buttons come back to onClick with their
        // which code.
        listView.onItemClickListener = this

        val builder = AlertDialog.Builder(requireContext())
                .setView(view)
        builder.setPositiveButton(
            R.string.ok, this
        )
        builder.setNegativeButton(
            R.string.cancel, this
        )
        return builder.create()
    }

    /**
     * Keeps the fragment's selection and the adapter's highlight in step, and nothing is returned
     * to the caller until OK is pressed.
     */
    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        selectedModel = adapter!!.getItem(position)
        adapter!!.setSelectedModel((selectedModel)!!)
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        // Only the positive button builds a result, and only when a model is selected.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (selectedModel != null) {
                val intent = Intent()
                intent.putExtra(EXTRA_MODEL, selectedModel!!.storageKey)
                onResult(which, intent)
                dismiss()
            }
        } else if (which >= 0) {
            dismiss()
        }
    }

}
