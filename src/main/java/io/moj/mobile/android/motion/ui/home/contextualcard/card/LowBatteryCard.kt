package io.moj.mobile.android.motion.ui.home.contextualcard.card

import io.moj.java.sdk.model.Mojio
import io.moj.java.sdk.model.Vehicle
import io.moj.java.sdk.model.enums.RiskSeverity
import io.moj.mobile.android.motion.R
import io.moj.mobile.module.utility.android.mojio.isZte

/**
 * The vehicle's battery is at HIGH or CRITICAL risk. [isZte] tells the battery screen which
 * device kind's voltage range to use.
 */
data class LowBatteryCard(
    val vehicle: Vehicle,
    val isZte: Boolean
) : ContextualCard(vehicle.battery?.riskSeverity ?: RiskSeverity.HIGH), HasTitleRes,
    HasStringResContent, HasButtonAction {

    override val titleRes = R.string.card_low_battery_title

    override val contentRes = R.string.card_low_battery_body

    override val actionTitleRes = R.string.card_details_action

    companion object {
        /**
         * Without a device the battery is read as not ZTE.
         */
        fun newInstance(vehicle: Vehicle, mojio: Mojio?): LowBatteryCard {
            return LowBatteryCard(vehicle, mojio?.isZte() ?: false)
        }
    }
}
