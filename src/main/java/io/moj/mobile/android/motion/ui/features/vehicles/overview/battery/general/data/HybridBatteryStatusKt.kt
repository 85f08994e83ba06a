/*
 * Maps the SDK hybrid battery charge level into a HybridBatteryStatus, passing its value through
 * unchanged.
 */
@file:JvmName("HybridBatteryStatusKt")

package io.moj.mobile.android.motion.ui.features.vehicles.overview.battery.general.data

import io.moj.java.sdk.model.values.HybridBatteryChargeLevel

fun HybridBatteryChargeLevel.toHybridBatteryStatus(): HybridBatteryStatus {
    return HybridBatteryStatus(value)
}
