package io.moj.mobile.android.motion.ui.onboarding.devices

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.home.HomeActivity
import io.moj.motion.base.core.BaseFragment
import io.moj.motion.base.core.ToolbarActivityNew

/**
 * Device onboarding: how to plug a device into the vehicle, either a new one (add) or one already
 * on the account that has not connected yet (plug in, with its IMEI when known). Done returns to
 * the home screen, which shows the device's state.
 */
class OnboardingDeviceActivity : ToolbarActivityNew(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val isPlugIn = intent.getBooleanExtra(EXTRA_PLUG_IN, false)
        supportActionBar?.setTitle(if (isPlugIn) R.string.onboarding_plug_in_title else R.string.onboarding_add_device_title)
        val content = layoutInflater.inflate(R.layout.activity_onboarding_device, findViewById(R.id.container_content), true)
        val imei = intent.getStringExtra(EXTRA_IMEI)
        content.findViewById<TextView>(R.id.txt_onboarding_message).text = when {
            isPlugIn && imei != null -> getString(R.string.onboarding_plug_in_device_message, imei)
            isPlugIn -> getString(R.string.onboarding_plug_in_message)
            else -> getString(R.string.onboarding_add_device_message)
        }
        content.findViewById<Button>(R.id.btn_onboarding_done).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // Only the add flow entered from an empty home goes back to a fresh home screen; otherwise
        // the screen below is shown again.
        if (intent.getBooleanExtra(EXTRA_RETURN_HOME, false)) {
            startActivity(HomeActivity.newNormalStateIntent(this, null))
        }
        finish()
    }

    override fun getFragment(): BaseFragment? = null

    companion object {
        private const val EXTRA_PLUG_IN = "EXTRA_PLUG_IN"
        private const val EXTRA_IMEI = "EXTRA_IMEI"
        private const val EXTRA_RETURN_HOME = "EXTRA_RETURN_HOME"

        /**
         * Adding a new device; [returnHome] opens the home screen when done.
         */
        fun newIntent(context: Context, returnHome: Boolean): Intent =
            Intent(context, OnboardingDeviceActivity::class.java)
                .putExtra(EXTRA_RETURN_HOME, returnHome)

        /**
         * Plugging in a device of the account, [imei] when known.
         */
        fun newIntentForPlugIn(context: Context, imei: String? = null): Intent =
            Intent(context, OnboardingDeviceActivity::class.java)
                .putExtra(EXTRA_PLUG_IN, true)
                .putExtra(EXTRA_IMEI, imei)
    }
}
