/*
 * Holds one vehicle's battery screen data: its identity, ZTE and hybrid flags, and its starter
 * battery status.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.overview.battery.general.data

data class BatteryInfoStatusVO(
    val vehicleId: String,
    val vehicleName: String,
    val isZte: Boolean,
    val starterBatteryStatus: BatteryStatus,
    val isHybrid: Boolean
)
