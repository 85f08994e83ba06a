package io.moj.mobile.android.motion.ui.features.vehicles.roadsideAssistance

import android.view.Menu
import android.view.MenuInflater
import android.view.View
import io.moj.mobile.android.motion.R

/**
 * A roadside screen with a close action in the toolbar that leaves the whole roadside flow.
 * Subclasses call setHasOptionsMenu(true) and pass their own clicks through super.onClick.
 */
abstract class BaseAllstateExitFragment : BaseAllstateFragment(), View.OnClickListener {

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_close_clear, menu)
        menu.findItem(R.id.close)?.actionView?.setOnClickListener(this)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.btn_close) {
            allstateActivity?.finish()
        }
    }
}
