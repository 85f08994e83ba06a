/*
 * Hosts the payment methods list in a toolbar screen. The intent's select-mode flag decides
 * between two behaviours: either a picked method is returned with RESULT_OK and the activity
 * finishes, or the toolbar offers a remove action that is forwarded to the hosted
 * PaymentMethodsFragment. setRemoveMenuAvailability and setScreenTitle let hosted fragments change
 * the toolbar.
 */
package io.moj.mobile.android.motion.ui.settings.payment.list

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import io.moj.mobile.android.motion.R
import io.moj.motion.base.core.AuthenticatedActivity
import io.moj.motion.base.util.setupActionBar

/**
 * The user's payment methods. In select mode a tapped method is returned to the caller; otherwise
 * the toolbar offers to remove methods.
 */
class PaymentActivity : AuthenticatedActivity() {

    /**
     * Defaults to false when the caller did not set the extra.
     */
    val isSelectMode: Boolean
        get() = intent.getBooleanExtra(EXTRA_SELECT_MODE, false)

    private var removeMenuAvailable = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_toolbar)
        setupActionBar(findViewById<Toolbar>(io.moj.motion.data.R.id.toolbar), this, true)

        // The fragment is added only on first creation. After a recreation, the fragment manager
        // restores the existing one, and adding again would stack a second list.
        if (savedInstanceState == null) {
            val fragment = PaymentMethodsFragment().apply { arguments = PaymentMethodsFragment.newArguments() }
            addFragment(CONTENT_RES_ID, fragment, false, false)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Select mode never shows the remove menu, even when removal is available.
        if (removeMenuAvailable && !isSelectMode) {
            menuInflater.inflate(R.menu.menu_payment_methods, menu)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        R.id.action_remove -> {
            (supportFragmentManager.findFragmentById(CONTENT_RES_ID) as? PaymentMethodsFragment)?.onRemoveState(true)
            true
        }
        android.R.id.home -> {
            onBackPressed()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    fun setRemoveMenuAvailability(available: Boolean) {
        // The menu is rebuilt only when availability actually changes, so repeated calls with the
        // same value cost nothing.
        if (removeMenuAvailable != available) {
            removeMenuAvailable = available
            invalidateOptionsMenu()
        }
    }

    fun setScreenTitle(title: String) {
        supportActionBar?.title = title
    }

    /**
     * Returns the chosen method's id to the caller.
     */
    fun onPaymentMethodSelected(paymentMethodId: String) {
        // Callers read the chosen id from the extra named RESULT_PAYMENT_METHOD_ID.
        setResult(Activity.RESULT_OK, Intent().putExtra(RESULT_PAYMENT_METHOD_ID, paymentMethodId))
        finish()
    }

    companion object {
        private val CONTENT_RES_ID = R.id.container_content
        private const val EXTRA_SELECT_MODE = "EXTRA_SELECT_MODE"
        const val RESULT_PAYMENT_METHOD_ID = "RESULT_PAYMENT_METHOD_ID"

        fun newIntent(context: Context, isSelectMode: Boolean): Intent =
            Intent(context, PaymentActivity::class.java).putExtra(EXTRA_SELECT_MODE, isSelectMode)
    }
}
