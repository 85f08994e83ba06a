/*
 * Binds the home toolbar's menu and selector buttons to a listener and keeps the toolbar hidden
 * until its top padding is known. setCutoutTopPadding reveals the container and pads its top by
 * the cutout height plus HomeFragment.STATUS_BAR_HEIGHT.
 */
package io.moj.mobile.android.motion.ui.home

import android.view.View
import io.moj.mobile.android.motion.R

class HomeToolbarPresenter(
    val toolbarContainer: View,
    val listener: OnClickListener) : View.OnClickListener {

    private var menuButton: View = toolbarContainer.findViewById(R.id.btn_menu)
    private var selectorButton: View = toolbarContainer.findViewById(R.id.btn_selector)

    init {
        // INVISIBLE keeps the toolbar's layout space while hiding it until setCutoutTopPadding
        // runs.
        toolbarContainer.visibility = View.INVISIBLE
        menuButton
                .let { it.setOnClickListener(this) }
        selectorButton
                .let { it.setOnClickListener(this) }
    }

    interface OnClickListener {
        fun onMenuClicked()
        fun onSelectionClicked()
    }

    override fun onClick(v: View?) {
        // A null view or any other id is ignored.
        when (v?.id) {
            R.id.btn_menu -> listener.onMenuClicked()
            R.id.btn_selector -> listener.onSelectionClicked()
        }
    }

    fun setCutoutTopPadding(cutoutTopPadding: Int) {
        toolbarContainer.visibility = View.VISIBLE
        toolbarContainer.setPadding(
            0,
            cutoutTopPadding + HomeFragment.STATUS_BAR_HEIGHT,
            0,
            0
        )
    }
}
