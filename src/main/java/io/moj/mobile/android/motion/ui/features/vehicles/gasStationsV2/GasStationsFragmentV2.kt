package io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2

/**
 * A top-level screen of [GasStationsActivityV2] (map or list), told when it is shown again after
 * the screen above it was closed.
 */
interface GasStationsFragmentV2 {
    fun notifyOnBackPressed()
}
