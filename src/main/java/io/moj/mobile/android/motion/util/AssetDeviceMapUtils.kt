/*
 * Builds an ordered list of connection entries from the map's assets and devices. An asset is
 * CONNECTED when its location has lat, lng and a GPS lock, and ACQUIRING_LOCATION otherwise. Mojio
 * devices without such a fix become CONNECTING, and those with a fix but no resolvable asset
 * become UNPLUGGED. The four groups are appended in that order, and each keeps its source order.
 */
package io.moj.mobile.android.motion.util

import android.content.Context

import io.moj.mobile.android.motion.data.model.AssetDeviceMap
import io.moj.mobile.android.motion.data.model.DeviceConnection
import io.moj.mobile.android.motion.data.model.DeviceConnection.ConnectionState

fun AssetDeviceMap.getDeviceConnectionList(context: Context): List<DeviceConnection> {
    // create combined list
    val finalList = ArrayList<DeviceConnection>()

    val connectingDevices = ArrayList<DeviceConnection>()
    val connectedDevices = ArrayList<DeviceConnection>()
    val acquiringLocationDevices = ArrayList<DeviceConnection>()
    val unpluggedDevices = ArrayList<DeviceConnection>()

    for (asset in assets) {
        val device = getDeviceWithAssetId(asset.id)
        val locationAcquired = asset.location?.lat != null && asset.location?.lng != null && LocationUtils.isGPSLocked(
                asset.location!!)
        val connectionState = if (locationAcquired) ConnectionState.CONNECTED else ConnectionState.ACQUIRING_LOCATION

        val deviceConnection = DeviceConnection(asset, device, connectionState)
        if (locationAcquired)
            connectedDevices.add(deviceConnection)
        else
            acquiringLocationDevices.add(deviceConnection)
    }

    for (device in devices) {
        // Devices that are not Mojio devices produce no entry.
        if (!device.isMojio)
            continue

        val locationAcquired = device.location?.lat != null && device.location?.lng != null && LocationUtils.isGPSLocked(
                device.location!!)
        val connectionState: ConnectionState
        // A device that has a fix and whose assetId resolves through getAsset is skipped and gets
        // no device-only entry.
        if (locationAcquired) {
            // device has a location but no asset, so it is unplugged
            if (getAsset(device.assetId) == null) {
                connectionState = ConnectionState.UNPLUGGED
                unpluggedDevices.add(DeviceConnection(null, device, connectionState))
            }
            continue
        } else connectionState = ConnectionState.CONNECTING

        // Device-only entries carry a null asset, and a device without a fix becomes CONNECTING
        // whether or not an asset exists for it.
        val deviceConnection = DeviceConnection(null, device, connectionState)
        connectingDevices.add(deviceConnection)
    }

    // Example: asset A (locked), asset B (no lock), device D1 (no fix) and device D2 (fix, no
    // asset) give A CONNECTED, B ACQUIRING_LOCATION, D1 CONNECTING and D2 UNPLUGGED, in that
    // order.
    for (deviceConnection in connectedDevices) {
        finalList.add(deviceConnection)
    }

    for (deviceConnection in acquiringLocationDevices) {
        finalList.add(deviceConnection)
    }

    for (deviceConnection in connectingDevices) {
        finalList.add(deviceConnection)
    }

    for (deviceConnection in unpluggedDevices) {
        finalList.add(deviceConnection)
    }

    return finalList
}
