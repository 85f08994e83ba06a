/*
 * Shows a single help fragment under a white toolbar with a close action. The fragment's class
 * name and arguments travel in the intent extras. newCvcHelpIntent is the public entry point and
 * fills both extras through newIntent. onCreate reads them back and instantiates the fragment by
 * name.
 */
package io.moj.mobile.android.motion.ui.settings.payment.addupdate

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View
import androidx.fragment.app.Fragment
import io.moj.mobile.android.motion.R
import io.moj.motion.base.core.AuthenticatedActivity
import io.moj.motion.base.util.setupActionBar

class HelpActivity : AuthenticatedActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_toolbar_white)

        val toolbar: androidx.appcompat.widget.Toolbar = findViewById(io.moj.motion.data.R.id.toolbar)
        setupActionBar(toolbar, this, false)

        // The fragment is created only on first launch; after recreation the fragment manager
        // restores it, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            val fragmentDataBundle = intent.getBundleExtra(EXTRA_DATA_BUNDLE)
            // Throws if the extra is missing, so this activity must be started through an intent
            // built by newIntent.
            val fragmentName = intent.getStringExtra(EXTRA_FRAGMENT_NAME)!!

            val fragment = Fragment.instantiate(this, fragmentName, fragmentDataBundle)
            addFragment(R.id.container_content, fragment, false, false)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_close_clear, menu)

        val menuItem = menu.findItem(R.id.close)
        // Clicks go to the menu item's action view, not to onOptionsItemSelected, so onClick sees
        // the view's own id.
        menuItem.actionView.setOnClickListener(this)

        return true
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Only a view with id btn_close finishes the activity; any other id, or a null view,
            // is ignored.
            R.id.btn_close -> finish()
        }
    }

    companion object {
        private val CONTENT_RES_ID = R.id.container_content

        private const val EXTRA_FRAGMENT_NAME = "EXTRA_FRAGMENT_NAME"
        private const val EXTRA_DATA_BUNDLE = "EXTRA_DATA_BUNDLE"

        fun newCvcHelpIntent(context: Context): Intent {
            val fragmentName = PaymentCvcHelpFragment::class.java.name
            val dataBundle = Bundle.EMPTY

            return newIntent(context, fragmentName, dataBundle)
        }

        private fun newIntent(context: Context, fragmentName: String, dataBundle: Bundle): Intent {
            val intent = Intent(context, HelpActivity::class.java)
            intent.putExtra(EXTRA_FRAGMENT_NAME, fragmentName)
            intent.putExtra(EXTRA_DATA_BUNDLE, dataBundle)
            return intent
        }
    }
}
