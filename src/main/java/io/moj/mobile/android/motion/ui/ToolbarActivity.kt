package io.moj.mobile.android.motion.ui

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import io.moj.mobile.android.motion.R
import io.moj.motion.base.core.AuthenticatedActivity

/**
 * An [AuthenticatedActivity] with a toolbar titled [getToolbarTitle] above the content container
 * (R.layout.activity_toolbar). Subclasses add their screens to R.id.container_content.
 */
abstract class ToolbarActivity : AuthenticatedActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_toolbar)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getToolbarTitle()
    }

    open fun getToolbarTitle(): String? = null

    companion object {
        private const val EXTRA_IS_NOTIFICATION = "EXTRA_IS_NOTIFICATION"

        /**
         * Marks [intent] as opened from a notification; the activity it starts reads the flag
         * under "EXTRA_IS_NOTIFICATION".
         */
        fun asNotification(intent: Intent): Intent = intent.putExtra(EXTRA_IS_NOTIFICATION, true)
    }
}
