/*
 * Holds display-ready battery readings in a single voltage unit, together with an icon color
 * attribute and a risk severity.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.overview.battery.general.data

import io.moj.java.sdk.model.enums.RiskSeverity
import io.moj.java.sdk.model.enums.VoltageUnit

data class BatteryStatus(
    val valueAvg: Float,
    val valueCurrent: Float,
    val unit: VoltageUnit,
    val timestamp: Long,
    val iconColorFilter: Int,
    val severity: RiskSeverity
)
