package io.moj.mobile.android.motion.ui.featureNavigation

import android.content.Context
import androidx.fragment.app.Fragment

/**
 * Gives the fragment that shows whether a trouble code is covered. The default build has no such
 * screen, so there is no fragment and the caller adds nothing.
 */
class DtcCoverageFragmentNavigator(
    context: Context,
    assetId: String,
    screenTitle: String,
    assetName: String,
    code: String
) {

    fun fragment(): Fragment? = null
}
