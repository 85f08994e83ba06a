/*
 * The licenses list screen inflates a fixed layout and supplies its title resource, which
 * SettingsFragment resolves into the title shown on resume.
 */
package io.moj.mobile.android.motion.ui.settings.about

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.settings.SettingsFragment

class LicensesListFragment : SettingsFragment() {

    companion object {
        fun newInstance() = LicensesListFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_settings_licenses_list, container, false)
    }

    override fun getTitleResId(): Int {
        // This id is nonzero, so getTitle always resolves a string unless setTitle overrides it.
        return R.string.settings_about_licenses_list
    }
}
