/*
 * Hosts the automatic crash notification screen in the shared toolbar layout. onCreate sets up the
 * action bar with back navigation and the screen title, then adds the content fragment.
 */
package io.moj.mobile.android.motion.ui.settings.autoCrashNotification

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.Toolbar

import io.moj.mobile.android.motion.R
import io.moj.motion.base.core.AuthenticatedActivity
import io.moj.motion.base.util.setupActionBar

class AutoCrashNotificationActivity : AuthenticatedActivity() {

    private var toolbar: Toolbar? = null

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, AutoCrashNotificationActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_toolbar)

        toolbar = findViewById(io.moj.motion.data.R.id.toolbar)
        // The toolbar id comes from the data module's resources, and the action bar is set up only
        // when that view is found.
        toolbar?.let { setupActionBar(it, this, true, R.string.nav_automatic_crash_notification) }

        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores the existing fragment and adding it again would duplicate it.
        if (savedInstanceState == null) {
            launchIntroScreen()
        }
    }

    private fun launchIntroScreen() {
        addFragment(R.id.container_content, AutoCrashNotificationFragment.newInstance(), false, false)
    }
}
