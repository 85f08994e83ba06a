package io.moj.mobile.android.motion.ui.home.contextualcard.card

import androidx.annotation.StringRes
import io.moj.java.sdk.model.enums.RiskSeverity
import io.moj.mobile.android.motion.R

/**
 * The kinds of engine oil warning. [keyResId] is the alert title the oil detail screen matches on,
 * [key] the same alert as a fixed identifier, and [screenTitleResId] the title of that screen.
 */
enum class OilWarningType(
    val key: String,
    @StringRes val keyResId: Int,
    @StringRes val screenTitleResId: Int
) {
    LEVEL_VERY_LOW("oil_level_very_low", R.string.oil_alert_very_low_level, R.string.vehicle_timeline_type_oil_level),
    LEVEL_LOW("oil_level_low", R.string.oil_alert_low_level, R.string.vehicle_timeline_type_oil_level),
    LEVEL_HIGH("oil_level_high", R.string.oil_alert_high_level, R.string.vehicle_timeline_type_oil_level),
    PRESSURE_LOW("oil_pressure_low", R.string.oil_alert_low_pressure, R.string.vehicle_timeline_type_oil_pressure),
    TEMPERATURE("oil_temperature_high", R.string.oil_alert_high_temperature, R.string.vehicle_timeline_type_oil_temperature)
}

/**
 * An engine oil reading out of range.
 */
data class OilWarningCard(
    val vehicleId: String,
    override val title: String,
    val description: String,
    val timestamp: String?,
    val assetName: String,
    val warningType: OilWarningType,
    override val riskSeverity: RiskSeverity
) : ContextualCard(riskSeverity), HasTitle, HasStringContent, HasButtonAction {

    override val content: String
        get() = description

    override val actionTitleRes = R.string.card_details_action

    companion object {
        fun newInstance(
            vehicleId: String,
            title: String,
            description: String,
            timestamp: String?,
            assetName: String,
            warningType: OilWarningType,
            riskSeverity: RiskSeverity
        ): OilWarningCard {
            return OilWarningCard(vehicleId, title, description, timestamp, assetName, warningType, riskSeverity)
        }
    }
}
