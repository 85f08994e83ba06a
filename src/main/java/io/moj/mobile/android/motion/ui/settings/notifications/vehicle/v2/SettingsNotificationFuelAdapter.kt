/*
 * Shows every NotificationFuelType as a radio row and keeps one selected option. Rows come from
 * the enum values in declared order. A tap on the row or a check change on its radio button
 * records the option, reports it to the listener and rebinds every row, so only the matching
 * button stays checked. populateSelectedFuelType sets the selection from outside without calling
 * the listener.
 */
package io.moj.mobile.android.motion.ui.settings.notifications.vehicle.v2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import io.moj.mobile.android.motion.R

class SettingsNotificationFuelAdapter(private var listener: OnItemSelectedListener) : RecyclerView.Adapter<SettingsNotificationFuelAdapter.ViewHolder>(),
        CompoundButton.OnCheckedChangeListener,
        View.OnClickListener {
    private val fuelNotificationOption: ArrayList<NotificationFuelType> = ArrayList()
    private var selectedFuelOption: NotificationFuelType? = null

    init {
        fuelNotificationOption.addAll(NotificationFuelType.values())
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_selector_radio,
                parent,
                false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The row tag holds the position, while the radio tag holds the option itself; onClick
        // reads the first and onCheckedChanged reads the second.
        holder.itemView.setTag(R.id.tag_index, position)
        holder.itemView.setOnClickListener(this)
        val loudness = fuelNotificationOption[position]
        // The check listener is removed while isChecked is set, so binding a row does not fire
        // onCheckedChanged and report a selection the user never made.
        holder.radioButton.setOnCheckedChangeListener(null)
        holder.radioButton.isChecked = (loudness == selectedFuelOption)
        holder.radioButton.setOnCheckedChangeListener(this)
        holder.radioButton.setTag(R.id.tag_index, loudness)
        holder.titleTextView.setText(loudness.nameResId)
    }

    override fun getItemCount(): Int = fuelNotificationOption.size

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val option: NotificationFuelType = buttonView.getTag(R.id.tag_index) as NotificationFuelType
        selectedFuelOption = option
        listener.onItemSelected(option)
        // Rebinding every row is what unchecks the radio of the previously selected option.
        notifyDataSetChanged()
    }

    override fun onClick(v: View) {
        val index = v.getTag(R.id.tag_index)
        // Only an Int tag is used, so a view without a position tag is ignored.
        if (index is Int) {
            val option = fuelNotificationOption[index]
            selectedFuelOption = option
            listener.onItemSelected(option)
            notifyDataSetChanged()
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val radioButton: RadioButton = itemView.findViewById(R.id.radio)
        val titleTextView: TextView = itemView.findViewById(R.id.txt_title)
    }

    fun populateSelectedFuelType(type: NotificationFuelType) {
        selectedFuelOption = type
        notifyDataSetChanged()
    }

    interface OnItemSelectedListener {
        fun onItemSelected(sound: NotificationFuelType)
    }
}
