/*
 * Keeps the vehicle list and the selected ids as separate state, so a selection can be set before
 * or after the vehicles and may hold ids that are not in the list. Every change ends in
 * notifySelectionChanged, which reports areAllChecked to the listener. These changes are replacing
 * the vehicles or the selection, toggling all, or a row tap, so callers also hear about changes
 * made in code. A row tap updates only its own check box instead of rebinding the list.
 */
package io.moj.mobile.android.motion.ui.shared

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.model.Asset
import io.moj.mobile.android.motion.util.VehicleUtils

/**
 * The vehicles of the car picker, each with a check box. A row tap checks or unchecks the
 * vehicle; [checkUncheckVehicles] checks all of them, or unchecks all when all are checked.
 */
class CarPickerAdapter(private val context: Context) : RecyclerView.Adapter<CarPickerAdapter.ViewHolder>() {

    /** Told whether every vehicle is checked, after each change of the selection. */
    interface OnCarCheckListener {
        fun onCarChecked(checked: Boolean)
    }

    var onCarCheckListener: OnCarCheckListener? = null

    private val vehicles = mutableListOf<Asset>()

    /** The ids of the checked vehicles, in the order they were checked. */
    val selectedVehicles: MutableList<String> = mutableListOf()

    @SuppressLint("NotifyDataSetChanged")
    fun setVehicles(vehicles: List<Asset>) {
        this.vehicles.clear()
        // Vehicles without an id are dropped because the selection is kept by id; binding can then
        // rely on a non-null id.
        this.vehicles.addAll(vehicles.filter { it.id != null })
        notifyDataSetChanged()
        notifySelectionChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setSelectedVehicles(selectedVehicles: List<String>) {
        this.selectedVehicles.clear()
        this.selectedVehicles.addAll(selectedVehicles)
        notifyDataSetChanged()
        notifySelectionChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun checkUncheckVehicles() {
        if (areAllChecked()) {
            selectedVehicles.clear()
        } else {
            // Only missing ids are added, so there are no duplicates and the existing order is
            // kept. Example: with vehicles A, B, C and B selected, the selection becomes B, A, C.
            vehicles.mapNotNull { it.id }
                .filterNot { selectedVehicles.contains(it) }
                .forEach { selectedVehicles.add(it) }
        }
        notifyDataSetChanged()
        notifySelectionChanged()
    }

    /**
     * An empty list never counts as all checked. For example, with no vehicles,
     * checkUncheckVehicles adds nothing and the listener hears false. Selected ids that are not in
     * the list do not affect the result.
     */
    private fun areAllChecked(): Boolean =
        vehicles.isNotEmpty() && vehicles.all { selectedVehicles.contains(it.id) }

    private fun notifySelectionChanged() {
        onCarCheckListener?.onCarChecked(areAllChecked())
    }

    override fun getItemCount(): Int = vehicles.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_selector_check_box, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val asset = vehicles[position]
        val id = asset.id ?: return
        holder.titleTextView.text = VehicleUtils.normalizeVehicleName(context, asset.vehicle?.vehicle)
        holder.checkBox.isChecked = selectedVehicles.contains(id)
        // The check box ignores taps so that they reach the row listener, which keeps a single
        // path for toggling.
        holder.checkBox.isClickable = false
        // The listener is set again at each bind and captures the id bound at this position.
        holder.itemView.setOnClickListener {
            if (selectedVehicles.contains(id)) {
                selectedVehicles.remove(id)
            } else {
                selectedVehicles.add(id)
            }
            holder.checkBox.isChecked = selectedVehicles.contains(id)
            notifySelectionChanged()
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleTextView: TextView = view.findViewById(R.id.txt_title)
        val checkBox: CheckBox = view.findViewById(R.id.checkBox)
    }
}
