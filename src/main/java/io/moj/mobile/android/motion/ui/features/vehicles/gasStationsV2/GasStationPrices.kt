package io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2

import io.moj.motion.base.core.model.opis.GasStation
import io.moj.motion.base.util.ContentUtils

/**
 * The station's price of the given grade; null when it has none (the feed gives 0).
 */
fun GasStation.price(filter: GasStationsFilter): Float? = when (filter) {
    GasStationsFilter.Unleaded -> unleadedPrice
    GasStationsFilter.Midgrade -> midGradePrice
    GasStationsFilter.Premium -> premiumPrice
    GasStationsFilter.Diesel -> dieselPrice
}.takeIf { it > 0f }

/**
 * When the price of the given grade was last reported, in milliseconds.
 */
fun GasStation.date(filter: GasStationsFilter): Long = when (filter) {
    GasStationsFilter.Unleaded -> unleadedDate
    GasStationsFilter.Midgrade -> midGradeDate
    GasStationsFilter.Premium -> premiumDate
    GasStationsFilter.Diesel -> dieselDate
}

/**
 * The price of the given grade with its currency sign; empty when the station has none.
 */
fun GasStation.priceFormatted(filter: GasStationsFilter): String =
    price(filter)?.let { ContentUtils.getFormattedDollarSignPrice(it) }.orEmpty()
