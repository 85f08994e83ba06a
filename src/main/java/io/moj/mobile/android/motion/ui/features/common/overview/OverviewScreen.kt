package io.moj.mobile.android.motion.ui.features.common.overview

/**
 * What the home sliding panel asks of the overview screen it hosts.
 */
interface OverviewScreen {
    fun onAssetChanged(assetId: String, deviceId: String?)

    fun onTripCompleted(vehicleId: String)

    fun onPanelExpanded()
}
