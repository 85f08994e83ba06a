/*
 * Two search centres with their labels, plus the chosen one. The chosen centre is held in the
 * companion for the process and shared by the filter dialog and the list screen.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2

import androidx.annotation.StringRes
import io.moj.mobile.android.motion.R

/**
 * Whose position the station search is centred on. The preferences keep the ordinal.
 */
enum class GasStationLocation(@StringRes val nameRes: Int) {
    VEHICLE(R.string.gas_stations_location_vehicle),
    USER(R.string.gas_stations_location_user);

    companion object {
        private var selectedLocation: GasStationLocation = VEHICLE

        fun getSelectedLocation(): GasStationLocation = selectedLocation

        fun setSelectedLocation(location: GasStationLocation) {
            selectedLocation = location
        }

        /**
         * An out-of-range ordinal, for example 5 or -1, falls back to VEHICLE.
         */
        fun fromOrdinal(ordinal: Int): GasStationLocation = values().getOrElse(ordinal) { VEHICLE }
    }
}
