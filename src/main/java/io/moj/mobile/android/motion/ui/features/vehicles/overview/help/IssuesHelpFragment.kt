package io.moj.mobile.android.motion.ui.features.vehicles.overview.help

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.settings.SettingsFragment

/**
 * Explains the vehicle issues (diagnostic trouble codes) list: what a code is and what its
 * severities mean. Opened from the help item of that list.
 */
class IssuesHelpFragment : SettingsFragment() {

    override fun getTitleResId(): Int = R.string.vehicle_overview_issues_help_title

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_car_status_help, container, false)
        view.findViewById<TextView>(R.id.txt_description).setText(R.string.vehicle_overview_issues_help_description)
        return view
    }

    companion object {
        fun newInstance(): IssuesHelpFragment = IssuesHelpFragment()
    }
}
