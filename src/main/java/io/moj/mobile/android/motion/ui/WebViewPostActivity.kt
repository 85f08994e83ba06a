/*
 * Shows a WebViewPostFragment under a toolbar, set up entirely from the intent extras that
 * newIntent writes. On first creation it reads the URL and optional post data and adds the
 * fragment. On recreation the fragment manager restores it instead. Back presses go to the
 * fragment first, and the toolbar home button logs the exit event and then closes.
 */
package io.moj.mobile.android.motion.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem

import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.shared.WebViewPostFragment
import io.moj.motion.base.analytics.Event
import io.moj.motion.base.analytics.Screen

class WebViewPostActivity : ToolbarActivity() {

	override fun getToolbarTitle(): String? = intent.getStringExtra(EXTRA_TITLE)

	override fun getFragment(): WebViewPostFragment? =
			supportFragmentManager.findFragmentById(FRAGMENT_CONTAINER_RES_ID) as? WebViewPostFragment

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// A saved state means the fragment manager has already restored the fragment, so adding it
		// again would stack a second copy in the container.
		if (null == savedInstanceState) {
			val postData = intent.getStringExtra(EXTRA_POST_DATA)
			// The URL is required: `!!` throws if the intent was built without EXTRA_URL.
			val url: String = intent.getStringExtra(EXTRA_URL)!!
			addFragment(FRAGMENT_CONTAINER_RES_ID, WebViewPostFragment.newInstance(url, postData), false, false)
		}
	}

	override fun onBackPressed() {
		val fragment = getFragment()
		// When the fragment reports that it handled back, the activity stays open and the default
		// behaviour is skipped.
		if (null != fragment && fragment.onBackPressed()) return
		super.onBackPressed()
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when (item.itemId) {
			android.R.id.home -> {
				val exitEventGuid = intent.getStringExtra(EXTRA_EXIT_EVENT)
				// Logs the event whose key was passed to newIntent as exitEvent, then closes the
				// screen.
				trackEvent(Event.fromKey(exitEventGuid!!))
				finish()
				return true
			}
			else -> return super.onOptionsItemSelected(item)
		}
	}

	companion object {

		private val FRAGMENT_CONTAINER_RES_ID = R.id.container_content

		private const val EXTRA_URL = "EXTRA_URL"
		private const val EXTRA_POST_DATA = "EXTRA_POST_DATA"
		private const val EXTRA_TITLE = "EXTRA_TITLE"
		private const val EXTRA_EXIT_EVENT = "EXTRA_EXIT_EVENT"
		private const val EXTRA_SCREEN = "EXTRA_SCREEN"

		@Suppress("SameParameterValue")
		fun newIntent(
				context: Context,
				url: String,
				postData: String?,
				title: String,
				screen: Screen?,
				exitEvent: Event?
		): Intent {
			return Intent(context, WebViewPostActivity::class.java).apply {
				putExtra(EXTRA_URL, url)
				putExtra(EXTRA_POST_DATA, postData)
				putExtra(EXTRA_TITLE, title)
				putExtra(EXTRA_SCREEN, screen?.key)
				putExtra(EXTRA_EXIT_EVENT, exitEvent?.key)
			}
		}
	}
}
