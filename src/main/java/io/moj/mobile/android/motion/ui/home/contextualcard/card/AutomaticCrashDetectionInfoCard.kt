/*
 * An informational card for one vehicle at NONE severity that supplies its title, body and action
 * label as string resources; it declares no title color and no newInstance factory.
 */
package io.moj.mobile.android.motion.ui.home.contextualcard.card

import io.moj.java.sdk.model.enums.RiskSeverity
import io.moj.mobile.android.motion.R

data class AutomaticCrashDetectionInfoCard(
    val vehicleId: String
) : ContextualCard(RiskSeverity.NONE), HasTitleRes, HasStringResContent, HasButtonAction {

    override val titleRes = R.string.nav_automatic_crash_notification

    override val contentRes = R.string.card_automatic_crash_notification_info_body

    override val actionTitleRes = R.string.card_details_action

}
