package io.moj.mobile.android.motion.util

import android.content.Context
import io.moj.java.sdk.model.Mojio
import io.moj.java.sdk.model.Trip
import io.moj.java.sdk.model.values.CellularRadio
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.model.Asset
import io.moj.mobile.android.motion.data.model.DecoratedVehicle
import io.moj.mobile.android.motion.data.model.Device
import io.moj.mobile.module.utility.android.common.TimeUtils
import io.moj.motion.base.core.model.vehicles.VehicleState

/**
 * Names and status lines of the assets (vehicles) and of their devices, as the lists and the home
 * screen show them.
 */
object AssetDeviceUtils {

    /** The asset's name (see VehicleUtils.normalizeVehicleName); null without an asset. */
    fun normalizeAssetName(context: Context, asset: Asset?): String? {
        asset ?: return null
        return VehicleUtils.normalizeVehicleName(context, asset.vehicle?.vehicle)
    }

    /**
     * The names of the listed assets that are in [assetList], joined by ", " in the order of
     * [assetIds]; ids of unknown assets are skipped.
     */
    fun getFormattedAssetNameString(context: Context, assetIds: List<String>?, assetList: List<Asset>): String {
        return assetIds.orEmpty()
            .mapNotNull { id -> assetList.firstOrNull { it.id == id } }
            .mapNotNull { normalizeAssetName(context, it) }
            .joinToString(", ")
    }

    /** The strength of the device's cellular signal, null when unknown. */
    fun getSignalStatus(mojio: Mojio?): CellularRadio.SignalStatus? = mojio?.cellularRadio?.signalStatus

    /**
     * The status line of the home screen's panel: "Driving" while a trip is under way, else the
     * asset's status (see [getVehicleSubtitleText]). An asset without a device shows as unplugged.
     * Null for an asset that is not a vehicle.
     */
    fun getSubtitleText(context: Context, asset: Asset, device: Device?, currentTrip: Trip?): String? {
        val vehicle = asset.vehicle ?: return null
        if (device == null && asset.deviceId == null) {
            return context.getString(R.string.vehicle_state_unplugged)
        }
        if (currentTrip != null) {
            return context.getString(R.string.vehicle_state_driving)
        }
        return getVehicleSubtitleText(context, vehicle)
    }

    /**
     * The vehicle's state ("Parked", "Offline"...) followed, unless [shortFormat], by how long ago
     * it last reported (e.g. "Parked · 5 min ago"). With [showDeviceStatus], a vehicle without a
     * device shows as unplugged. Null without a vehicle.
     */
    fun getVehicleSubtitleText(
        context: Context,
        vehicle: DecoratedVehicle?,
        shortFormat: Boolean = false,
        showDeviceStatus: Boolean = false
    ): String? {
        val sdkVehicle = vehicle?.vehicle ?: return null
        if (showDeviceStatus && sdkVehicle.mojioId.isNullOrEmpty()) {
            return context.getString(R.string.vehicle_state_unplugged)
        }

        val state = VehicleState.fromVehicle(sdkVehicle)
        val stateText = context.getString(state.textResId)
        if (shortFormat || state == VehicleState.DRIVING) {
            return stateText
        }

        val lastContact = sdkVehicle.lastContactTime ?: return stateText
        val since = TimeUtils.getRelativeTimeSpanString(context, lastContact) ?: return stateText
        return context.getString(R.string.asset_subtitle_state_and_time, stateText, since)
    }
}
