package io.moj.mobile.android.motion.ui.ecall

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle

import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.ecall.countdown.CrashCallCountdownFragment
import io.moj.mobile.android.motion.ui.home.HomeActivity
import io.moj.motion.base.core.BaseActivity
import io.moj.motion.base.preferences.Preference

class CrashCallActivity: BaseActivity() {

	override fun onCreate(bundle: Bundle?) {
		super.onCreate(bundle)

		setContentView(R.layout.crash_call_activity)

		// Without a server time extra, the current device time is used instead.
		val serverTime = intent.getLongExtra(SERVER_TIME, System.currentTimeMillis())
		val incidentId = intent.getStringExtra(INCIDENT_ID)
		openCrashCallFragment(serverTime, incidentId ?: "")
	}

	// region Fragment

	private fun openCrashCallFragment(serverTime: Long, incidentId: String) {
		val f = CrashCallCountdownFragment.newInstance(serverTime, incidentId)
		// A new countdown fragment replaces any existing one on every onCreate, built from the
		// same intent values.
		supportFragmentManager.beginTransaction().replace(R.id.container, f).commit()
	}

	// endregion

	// region Backstack management

	override fun onBackPressed() {
		// At most one activity in the task means this one is the only one left.
		if(backStackSize() <= 1) {
			// Backstack was clean before this action. So the backstack is going to be empty after super.onBackPressed().
			// We add HomeActivity in normal state to the backstack because if pressed back again user will be in the app.
			startActivity(HomeActivity.newNormalStateIntent(this, Preference.SELECTED_ASSET.getValue(this)))
		}
		super.onBackPressed()
	}

	private fun backStackSize(): Int {
		val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
		// Below API 23 the deprecated getRunningTasks is used, and element 0 is taken as the
		// current task.
		return if(Build.VERSION.SDK_INT < 23) {
			@Suppress("DEPRECATION")
			am.getRunningTasks(MAX_BACKSTACK_SIZE)[0].numActivities
		} else {
			// If there is no app task, this gives 0, which is treated as an empty backstack.
			am.appTasks.firstOrNull()?.taskInfo?.numActivities ?: 0
		}
	}

	// endregion

	companion object {
		private const val INCIDENT_ID = "INCIDENT_ID"
		const val SERVER_TIME = "SERVER_TIME"

		private const val MAX_BACKSTACK_SIZE = 5

		fun newIntent(context: Context, incidentId: String, serverTime: Long = System.currentTimeMillis()): Intent {
			val intent = Intent(context, CrashCallActivity::class.java)
			intent.putExtra(SERVER_TIME, serverTime)
			intent.putExtra(INCIDENT_ID, incidentId)
			return intent
		}
	}
}
