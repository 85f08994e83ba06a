package io.moj.mobile.android.motion.ui.features.vehicles.tires

import io.moj.motion.ui.features.vehicles.tires.TireLocation

/**
 * Implemented by the activity hosting the tire scan screens. [screenLevel] is how deep the screen
 * opened sits: 1 for a tire's history, 2 for one scan's details.
 */
interface TireScanNavigationListener {

    fun navigateToScanHistoryScreen(screenLevel: Int, tireLocation: TireLocation)

    fun navigateToScanDetailsScreen(screenLevel: Int, tireScanId: String)
}
