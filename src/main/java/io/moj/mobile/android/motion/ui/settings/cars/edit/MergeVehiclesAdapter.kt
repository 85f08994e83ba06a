/*
 * Lists vehicles as radio-button rows in a RecyclerView and keeps at most one row checked, matched
 * by vehicle id. The selection lives in selectedVehicleId. It is set either by setSelectedVehicle
 * or by a row's check change. Each change rebinds every row, so only the row whose id matches
 * stays checked. Check changes from a tap are also passed to the registered listener, so
 * setOnItemSelectedListener must be called before any row can be tapped.
 */
package io.moj.mobile.android.motion.ui.settings.cars.edit

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import io.moj.java.sdk.model.Vehicle
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.util.VehicleUtils

class MergeVehiclesAdapter : RecyclerView.Adapter<MergeVehiclesAdapter.ViewHolder>(),
    CompoundButton.OnCheckedChangeListener {

    /**
     * A null assignment becomes an empty list, so the !! reads below never see null from this
     * setter; each assignment rebinds every row.
     */
    var vehicles: List<Vehicle>? = emptyList()
        set(value) {
            field = value ?: emptyList()
            notifyDataSetChanged()
        }
    private var selectedVehicleId: String? = null

    private var listener: OnItemSelectedListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_selector_radio,
            parent, false
        )
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val context = holder.itemView.context

        // set tag to position
        holder.itemView.setTag(R.id.tag_index, position)

        val vehicle = vehicles!![position]

        // The listener is removed before setting isChecked, so that a recycled row being rechecked
        // in code does not run onCheckedChanged and overwrite the selection.
        holder.radioButton.setOnCheckedChangeListener(null)
        holder.radioButton.isChecked = TextUtils.equals(vehicle.id, selectedVehicleId)
        holder.radioButton.setOnCheckedChangeListener(this)
        // The button carries its position so that onCheckedChanged can find the vehicle of the row
        // that changed.
        holder.radioButton.setTag(R.id.tag_index, position)

        holder.titleTextView.text = VehicleUtils.normalizeVehicleName(context, vehicle)
    }

    override fun getItemCount(): Int {
        return vehicles!!.size
    }

    /**
     * isChecked is not read: any reported change selects this row's vehicle. Example: with rows A
     * and B and A selected, tapping B reads tag 1, stores B's id, passes it to the listener, and
     * the rebind unchecks A.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val position = buttonView.getTag(R.id.tag_index) as Int
        selectedVehicleId = vehicles!![position].id
        // Throws if no listener was set through setOnItemSelectedListener.
        listener!!.onItemSelected(selectedVehicleId)
        notifyDataSetChanged()
    }

    /**
     * Set selected vehicle ID
     */
    fun setSelectedVehicle(vehicleId: String) {
        // Unlike a tap, this does not notify the listener.
        this.selectedVehicleId = vehicleId
        notifyDataSetChanged()
    }

    internal fun setOnItemSelectedListener(listener: OnItemSelectedListener) {
        this.listener = listener
    }


    interface OnItemSelectedListener {
        fun onItemSelected(vehicleId: String?)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val radioButton: RadioButton = itemView.findViewById<View>(R.id.radio) as RadioButton
        internal val titleTextView: TextView = itemView.findViewById<View>(R.id.txt_title) as TextView
    }

    companion object {
        private val TAG = MergeVehiclesAdapter::class.java.simpleName
    }
}
