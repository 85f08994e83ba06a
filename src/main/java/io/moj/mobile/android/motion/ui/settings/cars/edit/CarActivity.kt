/*
 * Edits one vehicle, identified by the id in the launch intent. On first creation, onCreate shows
 * the profile fragment for that id. From there, onVehicleImageEdit opens image selection, and
 * onMergeVehicleSelected pushes the merge screen onto the back stack. When a merge finishes,
 * onMergeVehicleSuccess returns RESULT_OK with a merged flag and the vehicle id, then closes the
 * activity.
 */
package io.moj.mobile.android.motion.ui.settings.cars.edit

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.Toolbar

import io.moj.mobile.android.motion.R
import io.moj.motion.base.core.AuthenticatedActivity
import io.moj.mobile.android.motion.ui.settings.cars.edit.image.CarImageSelectionActivity
import io.moj.motion.base.core.BaseFragment
import io.moj.motion.base.helper.supportsVehicleImageApi
import io.moj.motion.base.util.setupActionBar

class CarActivity : AuthenticatedActivity() {

    companion object {
        private val FRAGMENT_CONTAINER_RES_ID = R.id.container_content

        private val EXTRA_VEHICLE_ID = "EXTRA_VEHICLE_ID"

        const val ARG_IS_SCROLL_TO_BOTTOM = "ARG_IS_SCROLL_TO_BOTTOM"

        // returns
        const val RESULT_KEY_VEHICLES_MERGED = "RESULT_KEY_VEHICLES_MERGED"
        const val RESULT_KEY_VEHICLE_ID = "RESULT_KEY_VEHICLE_ID"

        fun newIntent(
            context: Context,
            vehicleId: String,
            isScrollToBottom: Boolean = false
        ): Intent {
            val intent = Intent(context, CarActivity::class.java)
            intent.putExtra(EXTRA_VEHICLE_ID, vehicleId)
            intent.putExtra(ARG_IS_SCROLL_TO_BOTTOM, isScrollToBottom)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_toolbar)

        val toolbar = findViewById<Toolbar>(io.moj.motion.data.R.id.toolbar)
        setupActionBar(toolbar, this, true)

        // A missing id throws at startup, so callers must build the intent with newIntent.
        val vehicleId: String = intent.getStringExtra(EXTRA_VEHICLE_ID)
            ?: throw IllegalArgumentException("Vehicle id must not be null!")
        if (savedInstanceState == null) {
            onVehicleEdit(vehicleId)
        }
    }

    private fun onVehicleEdit(vehicleId: String) {
        // The scroll flag defaults to false when it is absent and is passed on to the profile
        // fragment.
        val isScrollToBottom = intent.getBooleanExtra(ARG_IS_SCROLL_TO_BOTTOM, false)
        addFragment(
            FRAGMENT_CONTAINER_RES_ID,
            CarProfileFragment.newInstance(vehicleId, isScrollToBottom),
            false,
            false
        )
    }

    fun onVehicleImageEdit(vehicleId: String) {
        // Nothing happens when supportsVehicleImageApi reports no support for this context.
        if (supportsVehicleImageApi(this@CarActivity)) {
            startActivity(CarImageSelectionActivity.newIntent(this@CarActivity, vehicleId))
        }
    }

    override fun getFragment(): BaseFragment {
        // Casts whatever fragment sits in the container, so this throws if the container is empty
        // or holds something other than a BaseFragment.
        return (supportFragmentManager.findFragmentById(FRAGMENT_CONTAINER_RES_ID)) as BaseFragment
    }

    /**
     * The merge screen gets a back stack entry, so Back returns to the profile fragment instead of
     * closing the activity.
     */
    fun onMergeVehicleSelected(vehicleId: String) {
        addFragment(
            FRAGMENT_CONTAINER_RES_ID,
            MergeVehiclesFragment.newInstance(vehicleId),
            addToBackStack = true,
            animate = true
        )
    }

    /**
     * vehicleId may be null, and then the result carries a null id alongside the merged flag.
     */
    fun onMergeVehicleSuccess(vehicleId: String?) {
        val data = Intent()
        data.putExtra(RESULT_KEY_VEHICLES_MERGED, true)
        data.putExtra(RESULT_KEY_VEHICLE_ID, vehicleId)
        setResult(Activity.RESULT_OK, data)
        finish()
    }
}
