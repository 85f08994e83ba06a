package io.moj.mobile.android.motion.ui.features.vehicles.glovebox

import androidx.fragment.app.Fragment
import io.moj.mobile.android.motion.ui.features.vehicles.glovebox.category.DocumentCategoriesFragment

/**
 * The way into the glovebox from the home screen's bottom tab.
 */
object GloveBoxEntry {

    /**
     * The first glovebox screen of a vehicle: its document categories.
     */
    fun primaryFlow(vehicleId: String): Fragment = DocumentCategoriesFragment.newInstance(vehicleId)
}
