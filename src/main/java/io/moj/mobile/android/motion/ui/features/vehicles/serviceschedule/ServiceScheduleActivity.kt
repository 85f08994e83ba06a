/*
 * Hosts the service schedule screens. It starts with a fragment named in the intent extras, pushes
 * detail fragments onto the back stack, and passes completion to ServiceScheduleActionActivity.
 * newServiceScheduleListIntent chooses the starting fragment. onCreate instantiates that fragment
 * once, as the action activity does. The two public methods let code holding this activity open
 * details or start the confirmation flow.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.serviceschedule

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import io.moj.mobile.android.motion.R
import io.moj.motion.base.core.AuthenticatedActivity
import io.moj.mobile.android.motion.ui.features.vehicles.serviceschedule.details.ServiceScheduleDetailFragment
import io.moj.mobile.android.motion.ui.features.vehicles.serviceschedule.pager.ServiceSchedulePagerFragment
import io.moj.motion.base.analytics.Event
import io.moj.motion.base.core.model.ServiceInterval
import io.moj.motion.base.core.model.ServiceItem
import io.moj.motion.base.util.setupActionBar

class ServiceScheduleActivity : AuthenticatedActivity() {

    companion object {
        private val FRAGMENT_CONTAINER_RES_ID = R.id.container_content
        private const val EXTRA_FRAGMENT_NAME = "EXTRA_FRAGMENT_NAME"
        private const val EXTRA_ARGS = "EXTRA_ARGS"

        /**
         * Fragments started through newServiceScheduleListIntent find the vehicle id under this
         * key. The confirmation arguments use a different key, "VEHICLE_ID".
         */
        const val ARG_VEHICLE_ID = "ARG_VEHICLE_ID"

        const val REQUEST_CODE_CREATE_NEW_DOCUMENT = 1

        /**
         * Both branches put the same vehicle-id bundle; only the fragment class differs. For
         * example, true gives SmartServiceScheduleFragment and false gives
         * ServiceSchedulePagerFragment.
         */
        fun newServiceScheduleListIntent(context: Context, vehicleId: String, isSmartMaintenanceSupported: Boolean): Intent =
            if (isSmartMaintenanceSupported) {
                newIntent(context,
                    SmartServiceScheduleFragment::class.java.name,
                    Bundle().apply {
                        putString(ARG_VEHICLE_ID, vehicleId)
                    }
                )
            } else {
                newIntent(context,
                    ServiceSchedulePagerFragment::class.java.name,
                    Bundle().apply {
                        putString(ARG_VEHICLE_ID, vehicleId)
                    }
                )
            }

        fun newIntent(context: Context, fragmentName: String, args: Bundle): Intent {
            val intent = Intent(context, ServiceScheduleActivity::class.java)
            intent.putExtra(EXTRA_FRAGMENT_NAME, fragmentName)
            intent.putExtra(EXTRA_ARGS, args)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_toolbar)
        val toolbar = findViewById<Toolbar>(io.moj.motion.data.R.id.toolbar)
        toolbar.setupActionBar(this, true, 0)

        // Skipped on recreation so the restored fragment is not added a second time.
        if (savedInstanceState == null) {
            val fragmentName = intent.getStringExtra(EXTRA_FRAGMENT_NAME) ?: ServiceSchedulePagerFragment::class.java.name
            val args = intent.getBundleExtra(EXTRA_ARGS)
            val serviceScheduleFragment = Fragment.instantiate(this, fragmentName, args)
            addFragment(FRAGMENT_CONTAINER_RES_ID, serviceScheduleFragment, addToBackStack = false, animate = false)
        }
    }

    /**
     * The detail fragment goes onto the back stack, so Back removes it and shows the list again.
     * This is unlike the first fragment, which is added without a back-stack entry.
     */
    fun onServiceScheduleDetailsSelected(distance: Int, vehicleId: String) {
        addFragment(FRAGMENT_CONTAINER_RES_ID, ServiceScheduleDetailFragment.newInstance(distance, vehicleId), addToBackStack = true, animate = true)
    }

    fun onCompleteSelected(
        vehicleId: String,
        serviceDistance: Int,
        distanceUnit: String,
        serviceInterval: ServiceInterval?,
        serviceItems: List<ServiceItem>?
    ) {
        // The tap is tracked before the confirmation activity starts. This activity is not
        // finished, so it remains beneath the new one.
        trackEvent(Event.SERVICE_SCHEDULE_COMPLETED_CONFIRM_TAPPED)
        startActivity(ServiceScheduleActionActivity.newConfirmationIntent(this, vehicleId, serviceDistance, distanceUnit, serviceInterval, serviceItems))
    }
}
