package io.moj.mobile.android.motion.ui.settings.devices

import android.content.Context
import io.moj.mobile.android.motion.data.model.Asset
import io.moj.motion.base.core.model.vehicles.VehicleState

/**
 * Whether the device in a vehicle is reporting: ACTIVE while the vehicle is driving or parked with
 * the device connected, UNPLUGGED when the device was pulled from the vehicle, OFFLINE otherwise.
 */
enum class DeviceStatus {
    ACTIVE,
    UNPLUGGED,
    OFFLINE
}

/**
 * The status of the device driving the asset's vehicle, read from the vehicle's last known state.
 * An asset without a vehicle counts as offline.
 */
fun determineDriveDeviceStatus(context: Context, asset: Asset?): DeviceStatus {
    return when (VehicleState.fromVehicle(asset?.vehicle?.vehicle)) {
        VehicleState.DRIVING,
        VehicleState.PARKED,
        VehicleState.DRIVING_BUT_OFFLINE -> DeviceStatus.ACTIVE
        VehicleState.UNPLUGGED -> DeviceStatus.UNPLUGGED
        else -> DeviceStatus.OFFLINE
    }
}
