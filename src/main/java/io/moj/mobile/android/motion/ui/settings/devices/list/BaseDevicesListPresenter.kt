package io.moj.mobile.android.motion.ui.settings.devices.list

import io.moj.mobile.android.motion.data.model.AssetDeviceMap

/**
 * Shows the vehicles and devices of an asset/device map.
 */
abstract class BaseDevicesListPresenter {

    /**
     * Whether the list offers a row for adding a device.
     */
    var enableAdd: Boolean = false

    abstract fun displayDevices(assetDeviceMap: AssetDeviceMap?)
}
