package io.moj.mobile.android.motion.ui.home.contextualcard.card

import android.content.Context
import io.moj.java.sdk.model.Vehicle
import io.moj.java.sdk.model.enums.RiskSeverity
import io.moj.java.sdk.model.values.FuelLevel
import io.moj.mobile.android.motion.R
import io.moj.motion.base.core.model.opis.GasStation
import kotlin.math.roundToInt

/**
 * Low fuel, at MEDIUM severity or above. The action searches for gas stations near the user.
 * The context is not serialized with the card.
 */
data class LowFuelCard(
    @Transient val context: Context,
    val vehicle: Vehicle,
    val gasStations: List<GasStation>?,
    val fuelLevel: FuelLevel
) : ContextualCard(fuelLevel.riskSeverity ?: RiskSeverity.MEDIUM), HasTitleRes,
    HasFormattedStringResContent, HasButtonAction {

    override val titleRes = R.string.card_low_fuel_title

    override val contentRes = R.string.card_low_fuel_body

    override val contentResArgs: Array<out Any>
        get() = arrayOf((fuelLevel.value ?: 0f).roundToInt())

    override val actionTitleRes = R.string.card_low_fuel_action

    companion object {
        fun newInstance(
            context: Context,
            vehicle: Vehicle,
            gasStations: List<GasStation>?,
            fuelLevel: FuelLevel
        ): LowFuelCard {
            return LowFuelCard(context, vehicle, gasStations, fuelLevel)
        }
    }
}

/**
 * Low fuel with the nearby gas stations and their price range; the action opens the station list.
 * The icon and title follow the fuel severity's colour.
 */
data class GasStationsLowFuelCard(
    @Transient val context: Context,
    val vehicle: Vehicle,
    val gasStations: List<GasStation>?,
    val fuelLevel: FuelLevel
) : ContextualCard(fuelLevel.riskSeverity ?: RiskSeverity.MEDIUM), HasTitleRes,
    HasFormattedStringResContent, HasButtonAction, HasColorfulTitleRes {

    override val titleRes = R.string.card_low_fuel_title

    override val contentRes = R.string.card_low_fuel_body

    override val contentResArgs: Array<out Any>
        get() = arrayOf((fuelLevel.value ?: 0f).roundToInt())

    override val actionTitleRes = R.string.card_gas_stations_action

    override val titleColorRes: Int
        get() = riskSeverity.color

    override fun getLayoutRes(): Int = R.layout.item_contextual_card_gas_stations

    companion object {
        fun newInstance(
            context: Context,
            vehicle: Vehicle,
            gasStations: List<GasStation>?,
            fuelLevel: FuelLevel
        ): GasStationsLowFuelCard {
            return GasStationsLowFuelCard(context, vehicle, gasStations, fuelLevel)
        }
    }
}

/**
 * The recommended gas station for the vehicle, with its distance and price; the action navigates
 * to its address and a long press asks the server to send the recommendation again.
 */
data class SmartFuelCard(
    @Transient val context: Context,
    val vehicle: Vehicle,
    val gasStation: GasStation
) : ContextualCard(RiskSeverity.NONE), HasTitleRes, HasStringContent, HasButtonAction {

    override val titleRes = R.string.card_smart_fuel_title

    override val content: String
        get() = gasStation.stationName ?: ""

    override val actionTitleRes = R.string.card_smart_fuel_action

    override fun getLayoutRes(): Int = R.layout.item_contextual_card_gas_stations

    companion object {
        fun newInstance(context: Context, vehicle: Vehicle, gasStation: GasStation): SmartFuelCard {
            return SmartFuelCard(context, vehicle, gasStation)
        }
    }
}
