package io.moj.mobile.android.motion.ui.features.vehicles.tires

/**
 * The state a tire's icon shows on the tire scan screen: a scan in progress, a healthy result,
 * a worn tire (medium or critical), a failed scan (no tire in the photo, or a system error), or
 * nothing known yet.
 */
enum class TireIconStatus {
    PROCESSING,
    COMPLETED,
    LOW_HEALTH_MEDIUM,
    LOW_HEALTH_CRITICAL,
    FAILED_NO_TIRE,
    FAILED_SYSTEM,
    UNKNOWN
}
