/*
 * Shows a full-screen dialog where the user checks vehicles from a list and returns the checked
 * vehicle strings through onResult with RESULT_OK. Arguments built by newInstance supply the
 * description, the optional no-selection error and the starting selection. The vehicle list
 * arrives separately through setVehicles and can come before or after the dialog is built, because
 * updateDisplay only pushes data once the adapter exists. Confirming, by the toolbar Done item or
 * the Back key, always goes through checkOnResult, which can refuse an empty selection.
 */
package io.moj.mobile.android.motion.ui.shared

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.model.Asset
import io.moj.mobile.android.motion.ui.widget.DividerItemDecoration
import io.moj.mobile.module.utility.android.extension.resolveColorAttr
import io.moj.motion.base.analytics.Screen
import io.moj.motion.base.util.setupBackNavigationForAccessibility

class CarPickerFragment : ResultDialogFragment(),
    View.OnClickListener,
    DialogInterface.OnKeyListener,
    CarPickerAdapter.OnCarCheckListener {

    private var deselectTextView: TextView? = null
    private var noSelectionError: String? = null

    private var vehicles: List<Asset>? = null
    /**
     * Read from the adapter on every access, so it always reflects the current checks rather than
     * the starting arguments.
     */
    private val selectedVehicles: List<String>
        get() = adapter.selectedVehicles.toList()

    private lateinit var adapter: CarPickerAdapter

    override val screen: Screen? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layoutInflater = LayoutInflater.from(context)

        val rootView = layoutInflater.inflate(R.layout.fragment_car_picker_list, null, false)

        rootView.findViewById<Toolbar>(io.moj.motion.data.R.id.toolbar).apply {
            setTitle(R.string.settings_car_selector_title)
            inflateMenu(R.menu.menu_done)
            // Returning true marks the menu click handled even when checkOnResult refuses an empty
            // selection and the dialog stays open.
            setOnMenuItemClickListener {
                checkOnResult()
                true
            }
            setupBackNavigationForAccessibility(R.attr.bodyTextOneColor)
            // The navigation icon lands in onClick's else branch, which dismisses without
            // delivering any result.
            setNavigationOnClickListener(this@CarPickerFragment)
        }

        rootView.findViewById<RecyclerView>(io.moj.motion.base.R.id.recycler).apply {
            layoutManager = LinearLayoutManager(this@CarPickerFragment.context)
            addItemDecoration(DividerItemDecoration(requireContext()))
        }

        rootView.findViewById<TextView>(R.id.txt_description).apply {
            val description = requireArguments().getString(EXTRA_DESCRIPTION)
            text = description
            isVisible = (description != null)
            // Tints every drawable set on the description text with the theme's accent colour.
            compoundDrawablesRelative.filterNotNull().forEach {
                it.setColorFilter(requireContext().resolveColorAttr(R.attr.accentTwoColor), PorterDuff.Mode.SRC_ATOP)
            }
        }

        noSelectionError = requireArguments().getString(EXTRA_NO_SELECTION_ERROR)

        adapter = CarPickerAdapter(requireContext())
        rootView.findViewById<RecyclerView>(io.moj.motion.base.R.id.recycler).adapter = adapter

        // Deselecting every car is only offered when an empty selection is allowed
        if (TextUtils.isEmpty(noSelectionError)) {
            rootView.findViewById<View>(R.id.container_deselect_cars).apply {
                isVisible = true
                setOnClickListener(this@CarPickerFragment)
                deselectTextView = findViewById(R.id.txt_title)
                adapter.onCarCheckListener = this@CarPickerFragment
            }
        }

        // The adapter was just created, so any vehicles passed to setVehicles before this point
        // are applied here.
        updateDisplay()

        // After recreation the saved checks take priority over the original arguments, so changes
        // the user made survive a configuration change.
        val selectedVehicles = (if (savedInstanceState == null) {
            arguments?.getStringArrayList(EXTRA_SELECTED_VEHICLES)
        } else {
            savedInstanceState.getStringArrayList(EXTRA_SELECTED_VEHICLES)
        }) ?: ArrayList()
        adapter.setSelectedVehicles(selectedVehicles)

        return AlertDialog.Builder(requireContext(), R.style.AppTheme_Dialog_Fullscreen).setView(rootView).create()
    }

    override fun onResume() {
        super.onResume()
        // The key listener is attached here rather than at creation so Back on the dialog is
        // routed through onKey.
        dialog?.setOnKeyListener(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putStringArrayList(EXTRA_SELECTED_VEHICLES, ArrayList(selectedVehicles))
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.container_deselect_cars -> adapter.checkUncheckVehicles()
            else -> dismiss()
        }
    }

    /**
     * Consumes the key only for a Back key-up whose confirm was refused, keeping the dialog open
     * behind the error; down events, a null event and successful confirms return false and fall
     * through to the dialog's default handling.
     */
    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent?): Boolean {
        return keyCode == KeyEvent.KEYCODE_BACK &&
            event != null &&
            event.action == KeyEvent.ACTION_UP &&
            !checkOnResult()
    }

    /**
     * Returns true after delivering the result and dismissing, false after showing the error.
     * Example: with noSelectionError "Pick a car" and nothing checked, the alert appears and false
     * is returned; with an empty error, an empty selection is delivered as an empty list.
     */
    private fun checkOnResult(): Boolean {
        val selectedVehicles = selectedVehicles
        if (!TextUtils.isEmpty(noSelectionError) && selectedVehicles.isEmpty()) {
            AlertDialogFragment.Builder(requireContext())
                .title(R.string.settings_car_selector_error_title)
                .message(noSelectionError!!)
                .positiveButton(R.string.ok)
                .build()
                .show(
                    parentFragmentManager,
                    AlertDialogFragment::class.java.simpleName
                )
            return false
        }

        val result = Intent().apply {
            // Stored under the same key that getSelectedVehicles reads on the receiving side.
            putExtra(EXTRA_SELECTED_VEHICLES, ArrayList(selectedVehicles))
        }
        onResult(Activity.RESULT_OK, result)
        dismiss()

        return true
    }

    /**
     * Can be called before onCreateDialog; the list is kept in the field and handed to the adapter
     * once it exists.
     */
    fun setVehicles(vehicles: List<Asset>) {
        this.vehicles = vehicles
        updateDisplay()
    }

    private fun updateDisplay() {
        // Needed because the adapter is lateinit and only assigned in onCreateDialog; a missing
        // vehicle list is shown as empty.
        if (::adapter.isInitialized) {
            adapter.setVehicles(vehicles ?: ArrayList<Asset>())
        }
    }

    /**
     * Registered only in the branch that also assigns deselectTextView. When checked is true the
     * row offers "uncheck all", otherwise "check all".
     */
    override fun onCarChecked(checked: Boolean) {
        deselectTextView!!.setText(
            if (checked) R.string.settings_geofences_car_picker_uncheck_all else R.string.settings_geofences_car_picker_check_all
        )
    }

    companion object {
        private const val EXTRA_DESCRIPTION = "EXTRA_DESCRIPTION"
        private const val EXTRA_NO_SELECTION_ERROR = "EXTRA_NO_SELECTION_ERROR"
        private const val EXTRA_SELECTED_VEHICLES = "EXTRA_SELECTED_VEHICLES"

        val TAG: String = CarPickerFragment::class.java.simpleName
        /**
         * An empty noSelectionError allows an empty selection and shows the deselect-all row; any
         * non-empty value requires at least one vehicle before confirming.
         */
        fun newInstance(
            description: String,
            selectedVehicles: List<String>,
            noSelectionError: String
        ) = CarPickerFragment().apply {
            arguments = Bundle().apply {
                putString(EXTRA_DESCRIPTION, description)
                putString(EXTRA_NO_SELECTION_ERROR, noSelectionError)
                putStringArrayList(EXTRA_SELECTED_VEHICLES, ArrayList(selectedVehicles))
            }
        }

        /**
         * Returns null when the result Intent or the extra is absent, such as when the dialog was
         * closed without confirming.
         */
        fun getSelectedVehicles(result: Intent?): List<String>? {
            return result?.getStringArrayListExtra(EXTRA_SELECTED_VEHICLES)
        }
    }
}
