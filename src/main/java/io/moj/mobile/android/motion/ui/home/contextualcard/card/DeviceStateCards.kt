package io.moj.mobile.android.motion.ui.home.contextualcard.card

import io.moj.java.sdk.model.enums.RiskSeverity
import io.moj.mobile.android.motion.R

/**
 * The vehicle has no device plugged in.
 */
data object DeviceUnpluggedCard : ContextualCard(RiskSeverity.MEDIUM), HasTitleRes, HasStringResContent {
    override val titleRes = R.string.card_device_unplugged_title
    override val contentRes = R.string.card_device_unplugged_body
}

/**
 * The vehicle's device has stopped reporting.
 */
data object DeviceOfflineCard : ContextualCard(RiskSeverity.MEDIUM), HasTitleRes, HasStringResContent {
    override val titleRes = R.string.card_device_offline_title
    override val contentRes = R.string.card_device_offline_body
}

/**
 * The device is connected but no trip has been recorded yet.
 */
data object AwaitingFirstTripCard : ContextualCard(RiskSeverity.NONE), HasTitleRes, HasStringResContent {
    override val titleRes = R.string.card_awaiting_first_trip_title
    override val contentRes = R.string.card_awaiting_first_trip_body
}
