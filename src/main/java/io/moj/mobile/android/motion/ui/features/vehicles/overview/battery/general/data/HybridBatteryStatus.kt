/*
 * Wraps a hybrid battery charge level value for display.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.overview.battery.general.data

data class HybridBatteryStatus(
    val value: Float
)
