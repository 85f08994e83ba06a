/*
 * A battery alert card for one vehicle at fixed LOW severity, mapping title, body, action label
 * and title color to app resources; newInstance only forwards its three arguments.
 */
package io.moj.mobile.android.motion.ui.home.contextualcard.card

import io.moj.java.sdk.model.enums.RiskSeverity
import io.moj.mobile.android.motion.R

data class BatteryAlertCard(
    val vehicleId: String,
    val vehicleName: String,
    val timestamp: Long
) : ContextualCard(RiskSeverity.LOW), HasTitleRes, HasStringResContent, HasButtonAction,
    HasColorfulTitleRes {

    override val titleRes = R.string.card_battery_title

    override val contentRes = R.string.card_battery_body

    override val actionTitleRes = R.string.card_details_action

    /**
     * Fixed theme attribute; the severity-based titleColor would resolve LOW to headerTextColor
     * instead.
     */
    override val titleColorRes: Int = R.attr.statusThreeColor

    companion object {
        fun newInstance(
            vehicleId: String, vehicleName: String, timestamp: Long
        ): BatteryAlertCard {
            return BatteryAlertCard(vehicleId, vehicleName, timestamp)
        }
    }

}
