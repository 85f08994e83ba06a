/*
 * Observes whether the home overview is ready. When it is, the observer adjusts the fragment's
 * bottom view height and makes the collapsed header toggle the vehicle bottom sheet.
 */
package io.moj.mobile.android.motion.ui.home

import android.widget.LinearLayout
import androidx.lifecycle.Observer
import com.google.android.material.bottomsheet.BottomSheetBehavior
import io.moj.mobile.android.motion.R

internal class HomeOverviewReadyObserver(private val fragment: HomeFragment) : Observer<Boolean> {
    override fun onChanged(overviewReady: Boolean?) {
        // A null value throws here rather than being treated as false.
        if (overviewReady!!) {
            fragment.adjustBottomViewHeight()
            fragment.view!!.findViewById<LinearLayout>(R.id.container_collapsed_view)?.setOnClickListener {
                val bottomSheetBehavior = fragment.getBottomSheetBehavior()
                // Passes true only while the sheet is collapsed, and every other state passes
                // false.
                fragment.changeVehicleBottomSheetState(bottomSheetBehavior.state == BottomSheetBehavior.STATE_COLLAPSED)
            }
        }
    }
}
