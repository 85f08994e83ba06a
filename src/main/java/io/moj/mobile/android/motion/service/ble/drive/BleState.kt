package io.moj.mobile.android.motion.service.ble.drive

/**
 * The step of the BLE exchange with the device that failed, in the order the steps run: scan for
 * the device, connect to it, discover its services, read its status characteristics.
 */
enum class BleState {
    SCAN,
    CONNECT,
    DISCOVER,
    READ
}
