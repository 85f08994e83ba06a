/*
 * Runnable that, when run, sets the given bottom sheet behavior to expanded if show is true and to
 * collapsed otherwise.
 */
package io.moj.mobile.android.motion.ui.home

import com.google.android.material.bottomsheet.BottomSheetBehavior

internal class BottomSheetStateRunnable(
    private val sheetBehavior: BottomSheetBehavior<*>,
    private val fragment: HomeFragment,
    private val show: Boolean
) : Runnable {
    override fun run() {
        sheetBehavior.state = if (show) BottomSheetBehavior.STATE_EXPANDED else BottomSheetBehavior.STATE_COLLAPSED
    }
}
