/*
 * Holds one tire pressure warning as a contextual card and passes the given risk severity on to
 * ContextualCard. The title is shown as given, the body is the description, and the button uses
 * the shared details label.
 */
package io.moj.mobile.android.motion.ui.home.contextualcard.card

import io.moj.java.sdk.model.enums.RiskSeverity
import io.moj.mobile.android.motion.R

/**
 * A tire pressure problem: very low, low, a sensor error or another issue.
 */
data class TirePressureWarningCard(
    val vehicleId: String,
    override val title: String,
    val description: String,
    val timestamp: String?,
    val assetName: String,
    override val riskSeverity: RiskSeverity
) : ContextualCard(riskSeverity), HasTitle, HasStringContent, HasButtonAction {

    override val content: String
        get() = description

    override val actionTitleRes = R.string.card_details_action

    companion object {
        /**
         * Passes every argument through unchanged, so the caller chooses the severity.
         */
        fun newInstance(
            vehicleId: String,
            title: String,
            description: String,
            timestamp: String?,
            assetName: String,
            riskSeverity: RiskSeverity
        ): TirePressureWarningCard {
            return TirePressureWarningCard(vehicleId, title, description, timestamp, assetName, riskSeverity)
        }
    }
}
