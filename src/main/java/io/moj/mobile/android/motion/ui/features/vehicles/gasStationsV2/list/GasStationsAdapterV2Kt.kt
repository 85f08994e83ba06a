/*
 * Computes a price summary for a list of stations as an extension function. A null or unmatched
 * filter falls back to unleaded prices.
 */
@file:JvmName("GasStationsAdapterV2Kt")

package io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.list

import io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.GasStationsFilter
import io.moj.motion.base.core.model.opis.GasStation

import kotlin.math.pow
import kotlin.math.sqrt

fun List<GasStation>.calcPriceSummaryV2(
    filter: GasStationsFilter? = null
): PriceSummary {
    val prices = map { station ->
        when (filter) {
            GasStationsFilter.Unleaded -> station.unleadedPrice
            GasStationsFilter.Midgrade -> station.midGradePrice
            GasStationsFilter.Premium -> station.premiumPrice
            GasStationsFilter.Diesel -> station.dieselPrice
            else -> station.unleadedPrice
        }
    }

    // An empty list returns the default summary, so the non-null assertions below never see an
    // empty list.
    if (prices.isEmpty()) return PriceSummary()

    // Price range spans one standard deviation around the average price.
    val avg = prices.sum() / prices.size
    val sd = prices.map { i -> (i - avg).pow(2) }
    val standardDeviation = sqrt(sd.sum() / prices.size)

    return PriceSummary(
        days30Low = prices.minOrNull()!!,
        days30High = prices.maxOrNull()!!,
        priceCount = prices.size,
        priceRange = (avg - standardDeviation)..(avg + standardDeviation)
    )
}
