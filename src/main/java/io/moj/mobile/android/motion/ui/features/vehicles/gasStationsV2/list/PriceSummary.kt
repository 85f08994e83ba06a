package io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.list

/**
 * Lowest and highest price among the stations shown, how many prices there were, and the range
 * counted as an average price.
 */
data class PriceSummary(
    val days30Low: Float = 0f,
    val days30High: Float = 0f,
    val priceCount: Int = 0,
    val priceRange: ClosedFloatingPointRange<Float> = 0f..0f
)
