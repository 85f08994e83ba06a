/*
 * Shows CrashAlertFragment for one incident inside the shared toolbar layout. The incident ID
 * travels from newIntent through the INCIDENT_ID extra into the fragment.
 */
package io.moj.mobile.android.motion.ui.ecall

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.Toolbar

import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.ecall.alert.CrashAlertFragment
import io.moj.motion.base.core.BaseActivity
import io.moj.motion.base.util.setupActionBar

class CrashAlertActivity: BaseActivity() {

	override fun onCreate(bundle: Bundle?) {
		super.onCreate(bundle)

		setContentView(R.layout.activity_toolbar)

		val toolbar = findViewById<Toolbar>(R.id.toolbar)
		toolbar.setupActionBar(this, true, R.string.crash_e_call_what_is_emergency_service)
		// A missing extra becomes an empty ID, so the fragment never receives null.
		val incidentId = intent.getStringExtra(INCIDENT_ID) ?: ""
		showFragment(incidentId)
	}

	private fun showFragment(incidentId: String) {
		val fragment = CrashAlertFragment.newInstance(incidentId)
		// The replace runs on every onCreate, including recreation, so any restored fragment is
		// swapped for a fresh instance.
		supportFragmentManager.beginTransaction().replace(R.id.container_content, fragment).commit()
	}

	companion object {

		private const val INCIDENT_ID = "INCIDENT_ID"

		fun newIntent(
				context: Context,
				incidentId: String
		): Intent {
			val intent = Intent(context, CrashAlertActivity::class.java)
			intent.putExtra(INCIDENT_ID, incidentId)
			return intent
		}
	}
}
