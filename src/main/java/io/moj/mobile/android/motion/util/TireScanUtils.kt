/*
 * Turns tire-scan results into display resources. A RiskSeverity becomes a drawable, a theme color
 * attribute or a TireIconStatus, a TireLocation becomes a title string, and a TireIconStatus
 * becomes a drawable. LOW pairs with MEDIUM and HIGH pairs with CRITICAL, so each pair shares one
 * look. Chaining getLowHealthTireIconStatusFromSeverity into getImageResFromTireStatus gives the
 * same drawable as getStatusIconResFromSeverity: for example, MEDIUM becomes LOW_HEALTH_MEDIUM and
 * then ic_tire_scan_bad_tire_status_two.
 */
package io.moj.mobile.android.motion.util

import io.moj.java.sdk.model.enums.RiskSeverity
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.features.vehicles.tires.TireIconStatus
import io.moj.motion.ui.features.vehicles.tires.TireLocation

/**
 * Returns 0, meaning no drawable, for any severity not named here.
 */
fun getStatusIconResFromSeverity(severity: RiskSeverity): Int {
    return when (severity) {
        RiskSeverity.LOW, RiskSeverity.MEDIUM -> R.drawable.ic_tire_scan_bad_tire_status_two
        RiskSeverity.HIGH, RiskSeverity.CRITICAL -> R.drawable.ic_tire_scan_bad_tire_status_three
        RiskSeverity.NONE -> R.drawable.ic_status_ok
        else -> 0
    }
}

/**
 * Returns an attribute id rather than a color, so callers must resolve it against the current
 * theme; severities not listed fall back to statusZeroColor.
 */
fun getStatusColorResFromSeverity(severity: RiskSeverity): Int {
    return when (severity) {
        RiskSeverity.HIGH, RiskSeverity.CRITICAL -> R.attr.statusThreeColor
        RiskSeverity.LOW, RiskSeverity.MEDIUM -> R.attr.statusTwoColor
        RiskSeverity.NONE -> R.attr.statusFiveColor
        else -> R.attr.statusZeroColor
    }
}

/**
 * NONE maps to UNKNOWN here, not to a healthy status.
 */
fun getLowHealthTireIconStatusFromSeverity(severity: RiskSeverity): TireIconStatus {
    return when (severity) {
        RiskSeverity.LOW, RiskSeverity.MEDIUM -> TireIconStatus.LOW_HEALTH_MEDIUM
        RiskSeverity.HIGH, RiskSeverity.CRITICAL -> TireIconStatus.LOW_HEALTH_CRITICAL
        else -> TireIconStatus.UNKNOWN
    }
}

/**
 * This when has no else branch, so it must cover every TireLocation, and a new location needs a
 * title here before the code compiles.
 */
fun getTitleResIdFromTireLocation(tireLocation: TireLocation): Int = with(tireLocation) {
    return when (this) {
        TireLocation.LEFT_FRONT -> R.string.left_front_tire_title
        TireLocation.LEFT_REAR_INNER -> R.string.left_rear_tire_title
        TireLocation.RIGHT_FRONT -> R.string.right_front_tire_title
        TireLocation.RIGHT_REAR_INNER -> R.string.right_rear_tire_title
    }
}

/**
 * UNKNOWN gives 0 for no image, while any other unlisted status throws IllegalArgumentException.
 */
fun getImageResFromTireStatus(tireIconStatus: TireIconStatus): Int = with(tireIconStatus) {
    return when (this) {
        TireIconStatus.COMPLETED -> R.drawable.ic_status_ok
        TireIconStatus.FAILED_NO_TIRE -> R.drawable.tire_scan_status_failed
        TireIconStatus.FAILED_SYSTEM -> R.drawable.tire_scan_status_failed
        TireIconStatus.LOW_HEALTH_MEDIUM -> R.drawable.ic_tire_scan_bad_tire_status_two
        TireIconStatus.LOW_HEALTH_CRITICAL -> R.drawable.ic_tire_scan_bad_tire_status_three
        TireIconStatus.UNKNOWN -> 0
        else -> throw IllegalArgumentException("No image res for tire status: $tireIconStatus")
    }
}
