package io.moj.mobile.android.motion.ui.onboarding.devices

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import io.moj.java.sdk.model.Mojio
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.data.callback.DataPersistingCallback
import io.moj.mobile.android.motion.data.callback.LoggingCallback
import io.moj.mobile.android.motion.ui.home.HomeActivity
import io.moj.mobile.android.motion.ui.shared.AlertDialogFragment
import io.moj.mobile.android.motion.ui.shared.BarcodeOrNumberCapturePresenter
import io.moj.mobile.android.motion.ui.shared.BarcodeOrNumberCapturePresenter.BarcodeType
import io.moj.mobile.android.motion.ui.shared.CustomerSupportEmailTaskForClaimedDialog
import io.moj.mobile.android.motion.ui.shared.camera.CameraSourcePreview
import io.moj.motion.base.core.BaseFragment
import io.moj.motion.base.core.ToolbarActivityNew
import org.koin.android.ext.android.getKoin
import retrofit2.Call
import retrofit2.Response

/**
 * Device onboarding: adding a new device to the account by its IMEI (read from the label by the
 * camera, or typed), then how to plug it into the vehicle; or plugging in one already on the
 * account that has not connected yet (with its IMEI when known). Done returns to the home screen,
 * which shows the device's state.
 */
class OnboardingDeviceActivity : ToolbarActivityNew(), View.OnClickListener,
    BarcodeOrNumberCapturePresenter.OnBarcodeResultListener, BarcodeOrNumberCapturePresenter.OnCameraPermissionListener {

    private var presenter: BarcodeOrNumberCapturePresenter? = null
    private lateinit var preview: CameraSourcePreview
    private lateinit var imeiField: EditText
    private var claiming = false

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
        preview = content.findViewById(R.id.preview_onboarding_camera)
        imeiField = content.findViewById(R.id.edit_onboarding_imei)
        if (!isPlugIn) {
            imeiField.visibility = View.VISIBLE
            content.findViewById<Button>(R.id.btn_onboarding_add).apply { visibility = View.VISIBLE }.setOnClickListener(this)
            content.findViewById<Button>(R.id.btn_onboarding_done).visibility = View.GONE
            presenter = BarcodeOrNumberCapturePresenter(getKoin().get(), this, preview, true, false, BarcodeType.BARCODE_IMEI).apply {
                setCallBack(this@OnboardingDeviceActivity)
                setOnCameraPermissionListener(this@OnboardingDeviceActivity)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        presenter?.onResume()
    }

    override fun onPause() {
        presenter?.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        presenter?.onDestroy()
        super.onDestroy()
    }

    override fun onCameraPermissionGranted() {
        preview.visibility = View.VISIBLE
    }

    override fun onCameraPermissionDenied() {
        preview.visibility = View.GONE
    }

    override fun onClick(v: View) {
        if (v.id == R.id.btn_onboarding_add) {
            // A typed number passes the presenter's length check as a captured one does.
            presenter?.processBarcode(imeiField.text.toString().trim())
            if (!claiming) {
                imeiField.error = getString(R.string.error_exact_length, getString(R.string.device_settings_imei),
                    resources.getInteger(BarcodeType.BARCODE_IMEI.barcodeLength))
            }
            return
        }
        // Only a device added from home goes back to a fresh home screen; otherwise the screen
        // below is shown again.
        if (intent.getBooleanExtra(EXTRA_RETURN_HOME, false)) {
            startActivity(HomeActivity.newNormalStateIntent(this, null))
        }
        finish()
    }

    // The camera's detector reports from its own thread.
    override fun onBarcodeResult(barcode: String) = runOnUiThread { claim(barcode) }

    /** Claims the device for the account; the stored device then shows as the plug-in step. */
    private fun claim(imei: String) {
        if (claiming) return
        claiming = true
        imeiField.error = null
        getKoin().get<MojioClient>().v2Api!!.claimMojio(Mojio().apply { this.imei = imei })
            .enqueue(DataPersistingCallback.wrap(this, object : LoggingCallback<Mojio>(this, TAG) {
                override fun onCallbackResponse(call: Call<Mojio>, response: Response<Mojio>) {
                    claiming = false
                    when {
                        response.isSuccessful -> {
                            startActivity(newIntentForPlugIn(this@OnboardingDeviceActivity, imei)
                                .putExtra(EXTRA_RETURN_HOME, intent.getBooleanExtra(EXTRA_RETURN_HOME, false)))
                            finish()
                        }
                        response.code() == HTTP_CONFLICT -> showClaimed(imei)
                        else -> imeiField.error = getString(R.string.onboarding_add_device_error)
                    }
                }

                override fun onCallbackFailure(call: Call<Mojio>, t: Throwable) {
                    claiming = false
                    imeiField.error = getString(R.string.error_network)
                }
            }))
    }

    /** Another account holds the device: support may move it, by the e-mail that names it. */
    private fun showClaimed(imei: String) {
        val dialog = AlertDialogFragment.newInstance(R.string.onboarding_device_claimed_title,
            getString(R.string.onboarding_device_claimed_message, imei), getString(R.string.onboarding_contact_support),
            getString(R.string.cancel), true)
        dialog.setOnClickListener { _, which ->
            if (which == DialogInterface.BUTTON_POSITIVE) {
                CustomerSupportEmailTaskForClaimedDialog(dialog, this, SCREEN_KEY, arrayListOf(imei)).execute()
            }
        }
        dialog.show(supportFragmentManager, TAG_CLAIMED)
    }

    override fun getFragment(): BaseFragment? = null

    companion object {
        private val TAG = OnboardingDeviceActivity::class.java.simpleName
        const val TAG_CLAIMED = "TAG_CLAIMED"
        private const val SCREEN_KEY = "OnboardingDevice"
        private const val HTTP_CONFLICT = 409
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
