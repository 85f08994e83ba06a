package io.moj.mobile.android.motion.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.shared.WebViewFragment
import io.moj.motion.base.analytics.Event

/**
 * Shows a web page inside the app, titled with the given title. Up tracks the given exit event
 * (when there is one) and closes the screen; back first goes back in the page's history.
 */
class WebViewActivity : ToolbarActivity() {

    override fun getToolbarTitle(): String? = intent.getStringExtra(EXTRA_TITLE)

    override fun getFragment(): WebViewFragment? =
        supportFragmentManager.findFragmentById(FRAGMENT_CONTAINER_RES_ID) as? WebViewFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a recreation the fragment manager restores the fragment.
        if (savedInstanceState == null) {
            val url: String = intent.getStringExtra(EXTRA_URL) ?: ""
            addFragment(FRAGMENT_CONTAINER_RES_ID, WebViewFragment.newInstance(url), false, false)
        }
    }

    override fun onBackPressed() {
        if (getFragment()?.onBackPressed() == true) return
        super.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                intent.getStringExtra(EXTRA_EXIT_EVENT)?.let { trackEvent(Event.fromKey(it)) }
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object {

        private val FRAGMENT_CONTAINER_RES_ID = R.id.container_content

        private const val EXTRA_URL = "EXTRA_URL"
        private const val EXTRA_TITLE = "EXTRA_TITLE"
        private const val EXTRA_SCREEN = "EXTRA_SCREEN"
        private const val EXTRA_EXIT_EVENT = "EXTRA_EXIT_EVENT"

        /**
         * @param screenKey the analytics key of the screen that opens the page, if any
         * @param exitEvent tracked when the user leaves with the up button, if any
         */
        fun newIntent(context: Context, url: String, title: String?, screenKey: String?, exitEvent: Event?): Intent {
            return Intent(context, WebViewActivity::class.java).apply {
                putExtra(EXTRA_URL, url)
                putExtra(EXTRA_TITLE, title)
                putExtra(EXTRA_SCREEN, screenKey)
                putExtra(EXTRA_EXIT_EVENT, exitEvent?.key)
            }
        }
    }
}
