package io.moj.mobile.android.motion.data.model

import io.moj.java.sdk.model.Mojio

/**
 * The user's assets and devices, linked: a device belongs to the asset whose vehicle names it as
 * its Mojio.
 */
class AssetDeviceMap(
    decoratedVehicles: List<DecoratedVehicle> = emptyList(),
    mojios: List<Mojio> = emptyList()
) {

    val assets: List<Asset> = decoratedVehicles.map { Asset(it) }

    val devices: List<Device> = mojios.map { mojio ->
        Device(mojio, assets.firstOrNull { it.deviceId != null && it.deviceId == mojio.id }?.id)
    }

    fun getAsset(assetId: String?): Asset? =
        assetId?.let { id -> assets.firstOrNull { it.id == id } }

    fun getDevice(deviceId: String?): Device? =
        deviceId?.let { id -> devices.firstOrNull { it.id == id } }

    fun getDeviceWithAssetId(assetId: String?): Device? =
        assetId?.let { id -> devices.firstOrNull { it.assetId == id } }

    fun getAssetWithDeviceId(deviceId: String?): Asset? =
        getDevice(deviceId)?.let { getAsset(it.assetId) }
}
