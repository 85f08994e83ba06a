/*
 * Connects the home screen's map buttons to a listener supplied by the caller, and keeps the
 * buttons in step with the map and the sliding panel. Clicks are routed by view id to
 * OnClickListener. The host pushes state back through setSatelliteMode,
 * setUserFocusButtonVisibility and setPanelState. On each camera move, the getSlidingOffset lambda
 * decides whether the re-center button may fade in.
 */
package io.moj.mobile.android.motion.ui.home

import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.generic.R as GenericR
import io.moj.mobile.module.utility.android.view.FabUtils
import io.moj.motion.base.helper.streetViewEnabled

class HomeNormalViewPresenter(private val root: View,
                              private val listener: OnClickListener,
                              private val getSlidingOffset: () -> Float) : View.OnClickListener, View.OnLongClickListener,
        HomeMapPresenter.OnCameraMoveListener {

    companion object {
        private val FAB_COLOR_SELECTOR_ID = R.color.selector_fab
    }

    private val streetViewFab = root.findViewById<FloatingActionButton>(GenericR.id.fab_street_view)
    private val fabSatelliteView = root.findViewById<FloatingActionButton>(GenericR.id.fab_satellite_view)
    private val btnReCenter = root.findViewById<Button>(R.id.btn_re_center)
    private val fabFocus = root.findViewById<FloatingActionButton>(GenericR.id.fab_focus)
    /**
     * Spacer view whose height setPanelState changes.
     */
    private val bottomAnchor = root.findViewById<View>(R.id.view_space)

    init {
        root.context.let {
            // When street view is disabled, the button is hidden and gets no click listener, so
            // its id never reaches onClick.
            if (streetViewEnabled(it))
                streetViewFab.setOnClickListener(this)
            else
                streetViewFab.hide()
        }
        fabSatelliteView.setOnClickListener(this)
        btnReCenter.setOnClickListener(this)
        fabFocus.setOnClickListener(this)
        fabFocus.setOnLongClickListener(this)
    }

    override fun onClick(v: View?) {
        // A null view or an id not listed here does nothing. The focus click relies on the default
        // longClick = false.
        when (v?.id) {
            GenericR.id.fab_street_view -> listener.onFabStreetViewClicked()
            GenericR.id.fab_satellite_view -> listener.onFabSatelliteViewClicked()
            GenericR.id.fab_focus -> listener.onFabFocusClicked()
            R.id.btn_re_center -> listener.onBtnReCenterClicked()
        }
    }

    /**
     * Returning false leaves the long press unconsumed.
     */
    override fun onLongClick(v: View?): Boolean {
        return false
    }

    override fun onCameraMove(currentAssetVisible: Boolean) {
        var anim: Animation? = null
        // Each branch acts only when the visibility really changes, so repeated camera moves don't
        // restart the fade.
        if (currentAssetVisible) {
            if (btnReCenter.visibility != View.GONE) {
                btnReCenter.visibility = View.GONE
                anim = AnimationUtils.loadAnimation(btnReCenter.context, R.anim.fade_out)
            }
        } else if (getSlidingOffset() == 0F) {
            if (btnReCenter.visibility != View.VISIBLE) {
                btnReCenter.visibility = View.VISIBLE
                anim = AnimationUtils.loadAnimation(btnReCenter.context, R.anim.fade_in)
            }
        }
        anim?.let {
            btnReCenter.animation = it
            btnReCenter.animate()
        }
        // Every camera move clears the focus button's selected state, whichever branch ran.
        fabFocus.isSelected = false
    }

    fun setUserFocusButtonVisibility(visible: Boolean) {
        if (visible) {
            fabFocus.show()
        } else {
            fabFocus.hide()
            // Clearing the selection here means the button reappears unselected.
            fabFocus.isSelected = false
        }
    }

    fun setSatelliteMode(isSatelliteMode: Boolean) {
        FabUtils.setActivated(fabSatelliteView, isSatelliteMode, FAB_COLOR_SELECTOR_ID)
    }

    fun setPanelState(newState: Int?) {
        val params: ViewGroup.LayoutParams = bottomAnchor.layoutParams
        // Only 6 and 4 resize the spacer. Any other value, including null, leaves its height
        // unchanged.
        when (newState) {
            // The two dimensions are added as floats and only then truncated to Int.
            6 -> {
                // Detail viewing state.
                params.height = (root.resources.getDimension(R.dimen.home_pager_height) + root.resources.getDimension(R.dimen.home_slidingpanel_collapsed_height)).toInt()
                // Reassigning layoutParams makes the view lay out again with the new height.
                // Changing params.height alone would not.
                bottomAnchor.layoutParams = params
            }

            4 -> {
                // The state after collapsing the details.
                params.height = root.resources.getDimension(R.dimen.home_slidingpanel_collapsed_height).toInt()
                bottomAnchor.layoutParams = params
            }
        }
    }

    interface OnClickListener {

        fun onBtnReCenterClicked()

        fun onFabFocusClicked(longClick: Boolean = false)

        fun onFabSatelliteViewClicked()

        fun onFabStreetViewClicked()
    }
}
