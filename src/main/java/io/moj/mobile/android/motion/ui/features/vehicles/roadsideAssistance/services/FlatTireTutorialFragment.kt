/*
 * Shows the flat tire tutorial screen. It hands the inflated root to a FlatTireTutorialPresenter,
 * which drives the image pager and texts, and forwards Next taps to the activity's onSendHelpTo.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.roadsideAssistance.services

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.features.vehicles.roadsideAssistance.BaseAllstateFragment

class FlatTireTutorialFragment : BaseAllstateFragment() {
    companion object {
        fun newInstance() = FlatTireTutorialFragment()
    }

    override fun getTitleResId() = 0

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_settings_roadside_flat_tire_tutorial, container, false)
        // No reference is kept here; the presenter stays reachable because it registers itself as
        // the pager's page change listener.
        FlatTireTutorialPresenter(rootView)
        rootView.findViewById<View>(R.id.next).setOnClickListener { allstateActivity?.onSendHelpTo() }
        return rootView
    }

}
