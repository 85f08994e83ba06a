/*
 * Result of scanning one tire: label text, scan status, the issues found, the location (default
 * LEFT_FRONT) and the overall severity.
 */
package io.moj.motion.base.core.model.vehicles

import io.moj.java.sdk.model.enums.RiskSeverity
import io.moj.motion.ui.features.vehicles.tires.TireLocation

data class TireScanStatus(
    val labelledResult: String = "",
    val status: ScanStatus = ScanStatus.NONE,
    val issues: List<TireIssue> = emptyList(),
    val location: TireLocation = TireLocation.LEFT_FRONT,
    val severity: RiskSeverity = RiskSeverity.NONE
)
