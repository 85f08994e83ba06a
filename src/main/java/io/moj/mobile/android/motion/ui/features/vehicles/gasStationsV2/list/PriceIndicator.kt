/*
 * Maps a station's price to one of three fixed labels, each with a string, a background drawable
 * and a text colour. The private constructor means LOW, AVERAGE and HIGH are the only instances,
 * so `when` can match on them directly.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.list

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import io.moj.mobile.android.motion.R

/**
 * The label next to a station's price: below, within or above the average range of the stations
 * shown.
 */
class PriceIndicator private constructor(
    @StringRes val nameRes: Int,
    @DrawableRes val backgroundRes: Int,
    @ColorRes val nameColorRes: Int
) {
    companion object {
        val LOW = PriceIndicator(R.string.gas_stations_price_low, R.drawable.bg_price_indicator_low, R.color.price_indicator_low_text)
        val AVERAGE = PriceIndicator(R.string.gas_stations_price_average, R.drawable.bg_price_indicator_average, R.color.price_indicator_average_text)
        val HIGH = PriceIndicator(R.string.gas_stations_price_high, R.drawable.bg_price_indicator_high, R.color.price_indicator_high_text)

        /**
         * The price is compared with the closed priceRange. With a range of 3.10..3.40, a price of
         * 3.05 gives LOW, 3.10 and 3.40 give AVERAGE, and 3.41 gives HIGH. With the default
         * summary range of 0f..0f, every positive price is HIGH.
         */
        fun valueOf(price: Float, priceSummary: PriceSummary): PriceIndicator = when {
            price < priceSummary.priceRange.start -> LOW
            price > priceSummary.priceRange.endInclusive -> HIGH
            else -> AVERAGE
        }
    }
}
