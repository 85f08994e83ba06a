package io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2

import androidx.annotation.StringRes
import io.moj.mobile.android.motion.R

/**
 * The fuel grade whose prices the gas station screens show. The ordinal is what the station
 * search takes as fuel type and what the preferences keep, so the order must not change.
 */
enum class GasStationsFilter(@StringRes val nameRes: Int) {
    Unleaded(R.string.gas_stations_sort_filter_regular),
    Midgrade(R.string.gas_stations_sort_filter_midgrade),
    Premium(R.string.gas_stations_sort_filter_premium),
    Diesel(R.string.gas_stations_sort_filter_diesel);

    companion object {
        /**
         * The grade chosen in the gas station screens, for this run of the app.
         */
        private var current: GasStationsFilter = Unleaded

        @get:JvmName("selectedFilterValue")
        val selectedFilter: GasStationsFilter
            get() = current

        fun getSelectedFilter(): GasStationsFilter = current

        fun setSelectedFilter(filter: GasStationsFilter) {
            current = filter
        }

        /**
         * The grade stored under [ordinal]; Unleaded for an unknown one.
         */
        fun fromOrdinal(ordinal: Int): GasStationsFilter = values().getOrElse(ordinal) { Unleaded }
    }
}
