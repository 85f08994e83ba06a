/*
 * Two list orders with their labels, plus the chosen one, kept in the companion for the process.
 * The filter dialog writes it and the list screen reads it after each load.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2

import androidx.annotation.StringRes
import io.moj.mobile.android.motion.R

/**
 * How the station list is ordered. The preferences keep the ordinal.
 */
enum class GasStationsSort(@StringRes val nameRes: Int) {
    NEARBY(R.string.gas_stations_sort_nearby),
    PRICE(R.string.gas_stations_sort_price);

    companion object {
        private var selectedSort: GasStationsSort = NEARBY

        fun getSelectedSort(): GasStationsSort = selectedSort

        fun setSelectedSort(sort: GasStationsSort) {
            selectedSort = sort
        }

        /**
         * Unknown ordinals fall back to NEARBY.
         */
        fun fromOrdinal(ordinal: Int): GasStationsSort = values().getOrElse(ordinal) { NEARBY }
    }
}
