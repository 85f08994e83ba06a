package io.moj.mobile.android.motion.ui.featureNavigation

import android.content.Context
import android.os.Bundle

import io.moj.mobile.android.motion.ui.features.vehicles.overview.wifi.SettingsWifiFragment

/**
 * Names the fragment that shows the Wi-Fi hotspot's data use, which SettingsActivity instantiates
 * by name with these arguments. The default build uses SettingsWifiFragment.
 */
class SettingsWiFiDataFragmentFeatureNavigator(context: Context) {

    val entryPointClassName: String = SettingsWifiFragment::class.java.name

    companion object {
        fun newArguments(mojioId: String?, vehicleId: String?): Bundle =
            SettingsWifiFragment.newArguments(mojioId, vehicleId)
    }
}
