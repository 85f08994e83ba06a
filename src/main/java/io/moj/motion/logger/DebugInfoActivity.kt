/*
 * Hosts one debug screen chosen by the SCREEN string extra, which newIntent sets. onCreate
 * inflates the toolbar layout, passes the screen value to setupActionBar, and adds the analytics
 * or network fragment into the content container. Any other value, or no extra at all, leaves the
 * container empty.
 */
package io.moj.motion.logger

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import io.moj.motion.base.core.AuthenticatedActivity
import io.moj.motion.base.util.setupActionBar

class DebugInfoActivity : AuthenticatedActivity() {

    companion object {

        const val SCREEN = "SCREEN"

        const val ANALYTICS = "Analytics"

        const val NETWORK = "Network"

        fun newIntent(context: Context, screen: String): Intent = Intent(context, DebugInfoActivity::class.java).also {
            it.putExtra(SCREEN, screen)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_toolbar)

        val toolbar: Toolbar = findViewById(R.id.toolbar)

        val screen = intent.getStringExtra(SCREEN)

        toolbar.setupActionBar(this, true, screen)

        // Skipping the add when restoring state avoids placing a second fragment over the one the
        // fragment manager restores.
        if (savedInstanceState == null && screen != null) {
            when (screen) {
                ANALYTICS -> addFragment(R.id.container_content, DebugAnalyticsFragment.newInstance(), addToBackStack = false, animate = true)
                NETWORK -> addFragment(R.id.container_content, DebugNetworkFragment.newInstance(), addToBackStack = false, animate = true)
            }
        }
    }
}
