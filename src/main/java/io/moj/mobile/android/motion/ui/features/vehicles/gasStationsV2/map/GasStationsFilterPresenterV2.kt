/*
 * Binds the fuel-grade and location buttons above the map. A tap on either button only tells the
 * listener which dialog type to open. The owner then pushes the chosen grade or location back
 * through updateFilter and updateLocation, which only change the button texts.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.map

import android.view.View
import android.widget.TextView
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.GasStationLocation
import io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.GasStationsFilter
import io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.filter.GasStationsFilterDialogFragmentV2
import io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.list.GasStationsListPresenterV2

/**
 * The two buttons above the map naming the fuel grade and the search centre; each opens its
 * choice dialog.
 */
class GasStationsFilterPresenterV2(
    root: View,
    private val listener: GasStationsListPresenterV2.OnShowDialogClickListener
) {

    private val filterButton: TextView = root.findViewById(R.id.btn_filter_fuel_type)
    private val locationButton: TextView = root.findViewById(R.id.btn_filter_location)

    init {
        // Only a dialog type constant goes out. Opening the dialog and applying the choice belong
        // to the listener.
        filterButton.setOnClickListener { listener.onShowDialog(GasStationsFilterDialogFragmentV2.TYPE_FUEL) }
        locationButton.setOnClickListener { listener.onShowDialog(GasStationsFilterDialogFragmentV2.TYPE_LOCATION) }
    }

    /**
     * This is the one place the fuel button text is set.
     */
    fun updateFilter(filter: GasStationsFilter) {
        filterButton.setText(filter.nameRes)
    }

    fun updateLocation(location: GasStationLocation) {
        locationButton.setText(location.nameRes)
    }
}
