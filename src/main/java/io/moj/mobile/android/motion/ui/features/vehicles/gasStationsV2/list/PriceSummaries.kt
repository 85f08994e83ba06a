package io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.list

import io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.GasStationsFilter
import io.moj.motion.base.core.model.opis.GasStation

/**
 * The price summary of [gasStations] for the grade chosen in the gas station screens.
 */
fun calcPriceSummaryV2(
    gasStations: List<GasStation>,
    filter: GasStationsFilter = GasStationsFilter.getSelectedFilter()
): PriceSummary = gasStations.calcPriceSummaryV2(filter)
