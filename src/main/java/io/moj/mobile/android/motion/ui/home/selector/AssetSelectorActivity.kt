/*
 * Shows an asset picker that slides up over the previous screen, hosts AssetSelectionFragment, and
 * hands the chosen asset id back to the caller as an OK result. The fragment reports a choice
 * through onAssetSelected, which stores the id under RESULT_KEY_ASSET_ID and finishes. Tapping the
 * empty area closes the screen without setting a result here. Editing a vehicle opens CarActivity,
 * and a merge reported by that screen sets the merged vehicle id as the pending result while this
 * screen stays open.
 */
package io.moj.mobile.android.motion.ui.home.selector

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.View
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import io.moj.mobile.android.motion.R
import io.moj.motion.base.core.AuthenticatedActivity
import io.moj.mobile.android.motion.ui.settings.cars.edit.CarActivity
import io.moj.mobile.android.motion.ui.shared.ThemedSnackbar
import io.moj.mobile.android.motion.util.extension.getApp
import io.moj.mobile.module.utility.android.extension.resolveColorId
import io.moj.motion.base.analytics.Event
import io.moj.motion.base.core.BaseFragment

class AssetSelectorActivity : AuthenticatedActivity() {

    /**
     * Kept so the arrow can be shown once the enter animation ends and hidden when the screen is
     * dismissed by tapping outside.
     */
    private var fabArrow: FloatingActionButton? = null

    override fun getThemeRes(): Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_asset_selector)

        // Only API level 26 leaves orientation unspecified; every other version is locked to
        // portrait.
        requestedOrientation = when (Build.VERSION.SDK_INT) {
            Build.VERSION_CODES.O -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            else -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out)

        initArrow()

        // The fragment goes into FRAGMENT_CONTAINER_RES_ID, the same id getFragment looks it up
        // by, so the two must stay in step.
        addFragment(FRAGMENT_CONTAINER_RES_ID, AssetSelectionFragment.newInstance(), false, false)
    }

    private fun initArrow() {
        findViewById<View>(R.id.container_toolbar_assetselector).run {
            fabArrow = findViewById(R.id.btn_selector)

            // Finishing here calls no setResult, so the caller gets whatever result was set
            // earlier, or a cancelled result if none was.
            findViewById<View>(R.id.empty_space).setOnClickListener {
                fabArrow?.hide()
                finish()
                overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out)
            }
        }
    }

    override fun onEnterAnimationComplete() {
        super.onEnterAnimationComplete()

        fabArrow?.show()
    }

    override fun onResume() {
        super.onResume()

        // Made transparent again on every resume, not only on create.
        findViewById<View?>(android.R.id.content)?.run {
            setBackgroundColor(this@AssetSelectorActivity.resolveColorId(android.R.color.transparent))
        }

        // Forces the update service manager to attach to this activity each time it resumes.
        getApp().updateServiceManager?.attachAll(this, force = true)
    }

    fun onAssetSelected(assetId: String) {
        exit(assetId)
    }

    fun onVehicleEditClicked(vehicleId: String) {
        trackEvent(Event.HOME_SCREEN_DEVICE_SELECTOR_EDIT_CAR_DEVICE_TAPPED)
        startActivityForResult(CarActivity.newIntent(this, vehicleId), 0)
    }

    private fun exit(assetId: String) {
        Intent().putExtra(RESULT_KEY_ASSET_ID, assetId)
            .run {
                setResult(Activity.RESULT_OK, this)
                finish()
            }
    }

    override fun getFragment(): BaseFragment {
        // The cast assumes the container already holds a BaseFragment, which onCreate guarantees
        // by adding one.
        return supportFragmentManager.findFragmentById(FRAGMENT_CONTAINER_RES_ID) as BaseFragment
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result that reports merged vehicles is handled; any other result is
        // ignored.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (data.getBooleanExtra("RESULT_KEY_VEHICLES_MERGED", false)) {
                // The merged vehicle id becomes the pending result without finishing, so it
                // reaches the caller when the screen closes unless a later selection overwrites
                // it.
                Intent().putExtra(RESULT_KEY_ASSET_ID, data.getStringExtra("RESULT_KEY_VEHICLE_ID"))
                    .run {
                        setResult(Activity.RESULT_OK, this)
                    }
                ThemedSnackbar.PRIMARY.make(findViewById(android.R.id.content), R.string.car_profile_merge_car_success, Snackbar.LENGTH_LONG).show()
            }
        }
    }

    companion object {
        private val FRAGMENT_CONTAINER_RES_ID = R.id.container_content
        private val TAG = AssetSelectorActivity::class.java.simpleName

        const val RESULT_KEY_ASSET_ID = "RESULT_KEY_ASSET_ID"

        fun newIntent(context: Context): Intent {
            return Intent(context, AssetSelectorActivity::class.java)
        }
    }
}
