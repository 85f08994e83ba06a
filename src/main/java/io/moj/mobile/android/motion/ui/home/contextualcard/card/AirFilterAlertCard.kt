/*
 * An air filter alert card for one vehicle at fixed LOW severity, mapping title, body, action
 * label and title color to app resources.
 */
package io.moj.mobile.android.motion.ui.home.contextualcard.card

import io.moj.java.sdk.model.enums.RiskSeverity
import io.moj.mobile.android.motion.R

data class AirFilterAlertCard(
    val vehicleId: String,
    val vehicleName: String,
    val timestamp: Long
) : ContextualCard(RiskSeverity.LOW), HasTitleRes, HasStringResContent, HasButtonAction,
    HasColorfulTitleRes {

    override val titleRes = R.string.card_air_title

    override val contentRes = R.string.card_air_body

    override val actionTitleRes = R.string.card_details_action

    /**
     * A theme attribute, fixed here; the severity-based titleColor would give headerTextColor for
     * LOW.
     */
    override val titleColorRes: Int = R.attr.statusThreeColor

    companion object {
        fun newInstance(
            vehicleId: String, vehicleName: String, timestamp: Long
        ): AirFilterAlertCard {
            return AirFilterAlertCard(vehicleId, vehicleName, timestamp)
        }
    }

}
