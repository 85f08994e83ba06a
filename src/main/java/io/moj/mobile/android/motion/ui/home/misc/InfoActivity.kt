/*
 * Shows the information screen under a toolbar titled with R.string.nav_info, hosting one
 * InfoFragment in R.id.container_content.
 */
package io.moj.mobile.android.motion.ui.home.misc

import android.content.Context
import android.content.Intent
import android.os.Bundle
import io.moj.mobile.android.motion.R
import io.moj.motion.base.core.BaseFragment
import io.moj.motion.base.core.ToolbarActivityNew

/**
 * The information screen of the navigation drawer.
 */
class InfoActivity : ToolbarActivityNew() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setTitle(R.string.nav_info)
        // Adds the fragment only on first creation, because after a recreation the fragment
        // manager restores it and adding again would stack a second copy.
        if (savedInstanceState == null) {
            addFragment(R.id.container_content, InfoFragment.newInstance(), false, false)
        }
    }

    /**
     * Returns null when the container is empty or holds a fragment that is not a BaseFragment.
     */
    override fun getFragment(): BaseFragment? =
        supportFragmentManager.findFragmentById(R.id.container_content) as? BaseFragment

    companion object {
        fun newIntent(context: Context): Intent = Intent(context, InfoActivity::class.java)
    }
}
