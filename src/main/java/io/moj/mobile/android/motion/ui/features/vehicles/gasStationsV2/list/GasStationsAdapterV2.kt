/*
 * Shows gas stations as RecyclerView rows with the name, price, distance, update time, address and
 * a price badge for the selected fuel grade. Assigning stations stores the list, recomputes
 * priceSummary with the current filter and redraws every row. Assigning filter only redraws. Each
 * ViewHolder reads stations, filter and priceSummary from the adapter when it binds, so rows
 * always use the adapter's latest values.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import io.moj.java.sdk.model.enums.DistanceUnit
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.date
import io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.GasStationsFilter
import io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.price
import io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.priceFormatted
import io.moj.mobile.android.motion.util.extension.app
import io.moj.mobile.module.utility.android.common.TimeUtils
import io.moj.mobile.module.utility.android.extension.resolveColorRes
import io.moj.motion.base.core.model.opis.GasStation
import io.moj.motion.base.util.UnitConversionManager

import java.text.DecimalFormat

import kotlin.math.pow
import kotlin.math.sqrt

import org.koin.android.ext.android.get

/**
 * The listener gets the tapped station and the price text shown in that row.
 */
class GasStationsAdapterV2(
    private val listener: (GasStation, String) -> Unit
) : RecyclerView.Adapter<GasStationsAdapterV2.ViewHolder>() {

    /**
     * One shared formatter for all rows; the "0.0" pattern always gives one decimal place, so 2.36
     * formats as "2.4".
     */
    private val distanceFormat: DecimalFormat by lazy {
        DecimalFormat("0.0")
    }

    /**
     * The summary uses the filter that is current at assignment time, so set filter before
     * stations when both change.
     */
    var stations: List<GasStation> = listOf()
        set(value) {
            field = value
            priceSummary = calcPriceSummary(value)
            notifyDataSetChanged()
        }

    /**
     * Changing this does not recompute priceSummary, so price badges keep comparing against the
     * earlier grade's range.
     */
    var filter: GasStationsFilter = GasStationsFilter.Unleaded
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Public and writable, so callers can replace the summary without touching stations; an empty
     * list leaves the default PriceSummary().
     */
    var priceSummary: PriceSummary = PriceSummary()

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val context = itemView.context

        // Taps are resolved against the adapter position at click time; NO_POSITION occurs while a
        // row is being removed or rebound, and indexing stations with it would throw.
        init {
            itemView.setOnClickListener {
                val position = adapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                listener(stations[position], itemView.findViewById<TextView>(R.id.priceTextView).text.toString())
            }
        }

        // Uses adapterPosition instead of the position given to onBindViewHolder, so it must only
        // be called while the holder is bound.
        fun bind() {
            val station = stations[adapterPosition]
            itemView.findViewById<TextView>(R.id.nameTextView).apply {
                text = station.stationName
            }
            itemView.findViewById<TextView>(R.id.priceTextView).apply {
                text = station.priceFormatted(filter)
                contentDescription =  context.getString(R.string.accessibility_price_is, station.priceFormatted(filter))
            }
            itemView.findViewById<TextView>(R.id.distanceTextView).apply {
                text = station.distanceToStation?.toDouble()?.getFormattedDistance(context)
                contentDescription = context.getString(R.string.accessibility_away, station.distanceToStation?.toDouble()?.getFormattedDistance(context))
            }
            itemView.findViewById<TextView>(R.id.timeTextView).apply {
                text = TimeUtils.getRelativeTimeSpanString(context, station.date(filter))
                contentDescription = context.getString(R.string.accessibility_last_updated, TimeUtils.getRelativeTimeSpanString(context, station.date(filter)))
            }
            itemView.findViewById<TextView>(R.id.address1TextView).apply {
                // A null address1 yields null text, so the view shows nothing.
                text = station.address1?.plus(",")
                contentDescription = context.getString(R.string.accessibility_address, station.address1?.plus(","))
            }
            itemView.findViewById<TextView>(R.id.address2TextView).apply {
                // Shows "City, State" only when both are non-empty; if either is missing the line
                // is blank.
                text = if (station.city.isNullOrEmpty()) "" else {
                    if (station.state.isNullOrEmpty()) "" else "${station.city}, ${station.state}"
                }
            }
            bindPriceIndicator(station.price(filter))
        }

        // INVISIBLE rather than GONE keeps the badge's space, so rows without a price keep the
        // same layout.
        private fun bindPriceIndicator(price: Float?) {
            if (price != null) {
                // The badge's label, background and text colour all come from the PriceIndicator
                // picked for this price and the adapter's summary.
                PriceIndicator.valueOf(price, priceSummary).run {
                    itemView.findViewById<TextView>(R.id.priceIndicatorTextView).apply {
                        visibility = View.VISIBLE

                        contentDescription = context.getString(R.string.accessibility_price_indicator, context.getString(nameRes))
                        setText(nameRes)
                        setBackgroundResource(backgroundRes)
                        setTextColor(context.resolveColorRes(nameColorRes))
                    }
                }
            } else {
                itemView.findViewById<TextView>(R.id.priceIndicatorTextView).visibility = View.INVISIBLE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_gas_station,
                parent,
                false
            )
        )

    override fun getItemCount(): Int = stations.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind()
    }

    /**
     * Population standard deviation: for prices 3, 4 and 5 the average is 4, the variance is
     * (1+0+1)/3 ≈ 0.667 and sd ≈ 0.816, giving a range of about 3.18..4.82.
     */
    private fun calcPriceSummary(stations: List<GasStation>): PriceSummary {
        val prices = stations.map { station ->
            when (filter) {
                GasStationsFilter.Midgrade -> station.midGradePrice
                GasStationsFilter.Premium -> station.premiumPrice
                GasStationsFilter.Diesel -> station.dieselPrice
                else -> station.unleadedPrice
            }
        }

        // Returning early here makes the later non-null assertions on min and max safe.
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

    /**
     * Only the unit label follows UnitConversionManager; the number is formatted as given, with no
     * conversion. The manager is fetched from Koin on every call.
     */
    private fun Double.getFormattedDistance(context: Context): String {
        val unit = if (context.app.get<UnitConversionManager>().distanceUnit == DistanceUnit.MILES) context.getString(R.string.mi) else context.getString(R.string.km)
        return distanceFormat.format(this) + " " + unit
    }
}
