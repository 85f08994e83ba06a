/*
 * Hosts the add or update payment fragments, named by class in the launching intent, under a
 * toolbar with an optional save action. A fragment calls showSaveButton, which sets
 * isAddUpdateScreen and invalidates the menu. onPrepareOptionsMenu then inflates the save item,
 * whose action view sends clicks to onClick and on to the current fragment's onSave. Choosing a
 * card pushes PaymentAddCardFragment into the same container. onPaymentMethodAdded ends the flow
 * with RESULT_OK and the new method id. Callers read that result through
 * isResultOkPaymentAddedResult and getPaymentMethodFromResult.
 */
package io.moj.mobile.android.motion.ui.settings.payment.addupdate

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.Fragment
import io.moj.mobile.android.motion.R
import io.moj.motion.base.core.AuthenticatedActivity
import io.moj.mobile.module.utility.android.view.ViewUtils
import io.moj.motion.base.core.BaseFragment
import io.moj.motion.base.util.setupActionBar

class PaymentAddUpdateActivity : AuthenticatedActivity(), View.OnClickListener {

    /**
     * Decides whether the save menu is shown; only showSaveButton changes it.
     */
    private var isAddUpdateScreen = false

    /**
     * Returns whatever fragment currently fills the content container, so after a push it is the
     * pushed fragment, not the first one.
     */
    override fun getFragment(): BaseFragment? =
        supportFragmentManager.findFragmentById(R.id.container_content) as BaseFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_toolbar)

        val toolbar: androidx.appcompat.widget.Toolbar = findViewById(io.moj.motion.data.R.id.toolbar)
        setupActionBar(toolbar, this, true)

        // The first fragment is built only on first launch; on recreation the fragment manager
        // restores the existing one.
        if (savedInstanceState == null) {
            val fragmentDataBundle = intent.getBundleExtra(EXTRA_DATA_BUNDLE)
            val fragmentName = intent.getStringExtra(EXTRA_FRAGMENT_NAME)!!

            val fragment = Fragment.instantiate(this, fragmentName, fragmentDataBundle)
            addFragment(R.id.container_content, fragment, false, false)
        }
    }

    /**
     * Invalidating the menu calls this again, so the save item follows isAddUpdateScreen.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        return if (isAddUpdateScreen) {
            menuInflater.inflate(R.menu.menu_save, menu)

            val menuItem = menu.findItem(R.id.save)
            menuItem.actionView.setOnClickListener(this)

            true
        } else {
            super.onPrepareOptionsMenu(menu)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The keyboard is closed before going back so it does not stay open over the
                // previous screen.
                val toolbar: View =
                    findViewById(io.moj.motion.data.R.id.toolbar)
                ViewUtils.closeSoftKeyboard(toolbar)
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The save is passed on only when the current fragment is a PaymentAddUpdateFragment;
            // otherwise the click is ignored.
            R.id.btn_save -> if (getFragment() is PaymentAddUpdateFragment) {
                (getFragment() as PaymentAddUpdateFragment).onSave()
            }
        }
    }

    fun setScreenTitle(title: String) {
        supportActionBar?.title = title
    }

    fun showSaveButton(show: Boolean) {
        isAddUpdateScreen = show
        invalidateOptionsMenu()
    }

    fun onAddCreditCardSelected() {
        addFragment(R.id.container_content, PaymentAddCardFragment.newInstance(), true, true)
    }

    /**
     * Sends the new method id and a true flag to the caller, then closes the activity.
     */
    fun onPaymentMethodAdded(paymentMethodId: String) {
        val intent = Intent().apply {
            putExtra(RESULT_DATA_IS_PAYMENT_ADDED, true)
            putExtra(RESULT_DATA_PAYMENT_METHOD_ID, paymentMethodId)
        }

        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    companion object {

        private val CONTENT_RES_ID = R.id.container_content

        private const val EXTRA_FRAGMENT_NAME = "EXTRA_FRAGMENT_NAME"
        private const val EXTRA_DATA_BUNDLE = "EXTRA_DATA_BUNDLE"

        private const val RESULT_DATA_IS_PAYMENT_ADDED = "RESULT_DATA_IS_PAYMENT_ADDED"
        private const val RESULT_DATA_PAYMENT_METHOD_ID = "RESULT_DATA_PAYMENT_METHOD_ID"

        fun newIntentForAddPaymentMethod(context: Context): Intent {
            val dataBundle = PaymentAddMethodFragment.newArguments()
            val fragmentName = PaymentAddMethodFragment::class.java.name

            return newIntent(context, fragmentName, dataBundle)
        }

        fun newIntentForAddCreditCardMethod(context: Context): Intent {
            val dataBundle = PaymentAddCardFragment.newArguments()
            val fragmentName = PaymentAddCardFragment::class.java.name

            return newIntent(context, fragmentName, dataBundle)
        }

        /**
         * False for a null intent or a missing flag, so a cancelled activity reads as nothing
         * added.
         */
        fun isResultOkPaymentAddedResult(intent: Intent?): Boolean {
            return intent?.getBooleanExtra(RESULT_DATA_IS_PAYMENT_ADDED, false) == true
        }

        fun getPaymentMethodFromResult(intent: Intent?): String? {
            return intent?.getStringExtra(RESULT_DATA_PAYMENT_METHOD_ID)
        }

        /**
         * Every public builder ends here, so the fragment name and bundle extras that onCreate
         * requires are always present.
         */
        private fun newIntent(context: Context, fragmentName: String, dataBundle: Bundle): Intent {
            val intent = Intent(context, PaymentAddUpdateActivity::class.java)
            intent.putExtra(EXTRA_FRAGMENT_NAME, fragmentName)
            intent.putExtra(EXTRA_DATA_BUNDLE, dataBundle)
            return intent
        }
    }
}
