/*
 * Single host activity for the privacy screens. It sets up the toolbar layout with an up button
 * and shows the intro fragment in the content container. Each navigate method adds one screen,
 * do-not-sell, delete or access, to the same container, passing true as the first flag where the
 * intro passes false.
 */
package io.moj.mobile.android.motion.ui.settings.about.ccpa

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import io.moj.mobile.android.motion.R
import io.moj.motion.base.core.AuthenticatedActivity
import io.moj.motion.base.util.setupActionBar

class CCPAActivity : AuthenticatedActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_toolbar)

        // The toolbar id comes from the data module's R class, not this module's.
        val toolbar: Toolbar = findViewById(io.moj.motion.data.R.id.toolbar)
        toolbar.setupActionBar(this, true, null)

        // Showing main CCPA screen by default
        addFragment(CONTENT_RES_ID, CCPAIntroFragment.newInstance(), false, false)
    }

    fun navigateToDoNotSellScreen() {
        addFragment(CONTENT_RES_ID, CCPADoNotSellFragment.newInstance(), true, false)
    }

    fun navigateToDeleteScreen() {
        addFragment(CONTENT_RES_ID, CCPADeleteFragment.newInstance(), true, false)
    }

    fun navigateToAccessScreen() {
        addFragment(CONTENT_RES_ID, CCPAAccessFragment.newInstance(), true, false)
    }

    companion object {
        /**
         * Every screen is placed in this one container.
         */
        private val CONTENT_RES_ID = R.id.container_content

        /**
         * Callers start the flow with this intent, which carries no extras.
         */
        fun newIntent(context: Context) = Intent(context, CCPAActivity::class.java)
    }
}
