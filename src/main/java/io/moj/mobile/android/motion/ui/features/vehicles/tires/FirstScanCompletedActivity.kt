package io.moj.mobile.android.motion.ui.features.vehicles.tires

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import io.moj.mobile.android.motion.R
import io.moj.motion.base.core.AuthenticatedActivity
import io.moj.motion.base.preferences.Preference

/**
 * Shown once, after the user's first completed tire scan, to explain the result icons. Closing it
 * clears SHOW_FIRST_TIRE_SCAN_COMPLETED_SCREEN so it is not shown again.
 */
class FirstScanCompletedActivity : AuthenticatedActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_first_scan_completed)
        Preference.SHOW_FIRST_TIRE_SCAN_COMPLETED_SCREEN.setValue(this, false)
        findViewById<View>(R.id.btn_got_it).setOnClickListener { finish() }
    }

    companion object {
        fun newIntent(context: Context) = Intent(context, FirstScanCompletedActivity::class.java)
    }
}
