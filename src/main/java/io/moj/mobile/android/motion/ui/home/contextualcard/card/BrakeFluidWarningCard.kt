/*
 * A brake fluid level warning card for one vehicle whose severity comes from the caller and is
 * passed to ContextualCard; its title, body, action label and title color are resources, and
 * newInstance forwards all arguments.
 */
package io.moj.mobile.android.motion.ui.home.contextualcard.card

import io.moj.java.sdk.model.enums.RiskSeverity
import io.moj.mobile.android.motion.R

data class BrakeFluidWarningCard(
    val vehicleId: String,
    val timestamp: String?,
    val assetName: String,
    override val riskSeverity: RiskSeverity
) : ContextualCard(riskSeverity), HasStringResContent, HasButtonAction,
    HasColorfulTitleRes {

    override val contentRes = R.string.vehicle_contextual_card_type_brake_fluid_level_description

    override val actionTitleRes = R.string.card_details_action

    /**
     * Constant getter: the title color stays statusTwoColor at any severity.
     */
    override val titleColorRes: Int
        get() = R.attr.statusTwoColor

    override val titleRes = R.string.vehicle_contextual_card_type_brake_fluid_level_title

    companion object {
        fun newInstance(
            vehicleId: String, timestamp: String?, assetName: String, riskSeverity: RiskSeverity,
        ): BrakeFluidWarningCard {
            return BrakeFluidWarningCard(vehicleId, timestamp, assetName, riskSeverity)
        }
    }

}
