/*
 * Builds one radio button in code for each enum value and tags it with that value's ordinal, so a
 * checked change maps back to the enum through fromOrdinal. The fuel mode fills two groups, grades
 * and sort order; the location mode fills only the centres. Each change first writes the new
 * choice into the shared companion state, then tells the listener the dialog type.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.filter

import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.GasStationLocation
import io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.GasStationsFilter
import io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.GasStationsSort

/**
 * The choices of the gas station filter dialog: fuel grades and the order of the stations
 * ([GasStationsFilterDialogFragmentV2.TYPE_FUEL]) or search centres
 * ([GasStationsFilterDialogFragmentV2.TYPE_LOCATION]). Picking one stores it and tells the listener
 * which kind of option changed.
 */
class GasStationsPresenterV2(root: View, private val type: Int) {

    interface OnRadioButtonChangedListener {
        fun notifyFilterOptionChanged(propertyType: Int)
    }

    var listener: OnRadioButtonChangedListener? = null

    private val radioGroup: RadioGroup = root.findViewById(R.id.radio_group)

    /**
     * Buttons are added and the current choice is checked before the change listeners are
     * attached, so the initial check does not report a change.
     */
    init {
        val title = root.findViewById<TextView>(R.id.txt_title)
        if (type == GasStationsFilterDialogFragmentV2.TYPE_LOCATION) {
            title.setText(R.string.gas_stations_filter_location_title)
            GasStationLocation.values().forEach { addOption(it.nameRes, it.ordinal, it == GasStationLocation.getSelectedLocation()) }
        } else {
            title.setText(R.string.gas_stations_filter_fuel_title)
            GasStationsFilter.values().forEach { addOption(it.nameRes, it.ordinal, it == GasStationsFilter.getSelectedFilter()) }
            val sortGroup = root.findViewById<RadioGroup>(R.id.radio_group_sort)
            // The sort title and group are made visible only in the fuel mode; the location mode
            // leaves their visibility untouched.
            root.findViewById<View>(R.id.txt_sort_title).visibility = View.VISIBLE
            sortGroup.visibility = View.VISIBLE
            GasStationsSort.values().forEach { addOption(it.nameRes, it.ordinal, it == GasStationsSort.getSelectedSort(), sortGroup) }
            sortGroup.setOnCheckedChangeListener { group, checkedId ->
                val ordinal = group.findViewById<View>(checkedId)?.tag as? Int ?: return@setOnCheckedChangeListener
                GasStationsSort.setSelectedSort(GasStationsSort.fromOrdinal(ordinal))
                // A sort change reports the fuel type, because the sort group exists only in the
                // fuel dialog.
                listener?.notifyFilterOptionChanged(type)
            }
        }
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            val ordinal = group.findViewById<View>(checkedId)?.tag as? Int ?: return@setOnCheckedChangeListener
            if (type == GasStationsFilterDialogFragmentV2.TYPE_LOCATION) {
                GasStationLocation.setSelectedLocation(GasStationLocation.fromOrdinal(ordinal))
            } else {
                GasStationsFilter.setSelectedFilter(GasStationsFilter.fromOrdinal(ordinal))
            }
            listener?.notifyFilterOptionChanged(type)
        }
    }

    private fun addOption(textRes: Int, ordinal: Int, checked: Boolean, group: RadioGroup = radioGroup) {
        val button = RadioButton(group.context).apply {
            // Generated ids keep the buttons distinct, so check() and the checked-id lookup find
            // the right button in either group.
            id = View.generateViewId()
            tag = ordinal
            setText(textRes)
        }
        group.addView(button)
        if (checked) group.check(button.id)
    }
}
