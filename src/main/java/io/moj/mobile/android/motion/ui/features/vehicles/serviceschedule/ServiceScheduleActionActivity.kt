/*
 * Shows one fragment, chosen by class name from the intent, under a toolbar; here it carries the
 * service-completion confirmation screen. newConfirmationIntent packs the service distance, unit,
 * vehicle id, interval and item list into an argument bundle. It passes that bundle, with the
 * confirmation fragment's class name, to newIntent, which stores both as extras. onCreate reads
 * them back and creates the fragment only on a fresh start.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.serviceschedule

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import io.moj.mobile.android.motion.R
import io.moj.motion.base.core.AuthenticatedActivity
import io.moj.mobile.android.motion.ui.features.vehicles.serviceschedule.confirmation.ServiceScheduleConfirmationFragment
import io.moj.mobile.android.motion.ui.features.vehicles.serviceschedule.pager.ServiceSchedulePagerFragment
import io.moj.mobile.module.utility.android.extension.isNullOrEmpty
import io.moj.motion.base.core.model.ServiceInterval
import io.moj.motion.base.core.model.ServiceItem
import io.moj.motion.base.util.setupActionBar

class ServiceScheduleActionActivity : AuthenticatedActivity() {

    companion object {
        private val CONTENT_RES_ID = R.id.container_content
        private const val EXTRA_FRAGMENT_NAME = "EXTRA_FRAGMENT_NAME"
        private const val EXTRA_ARGS = "EXTRA_ARGS"

        fun newConfirmationIntent(
            context: Context,
            vehicleId: String,
            serviceDistance: Int,
            distanceUnit: String,
            serviceInterval: ServiceInterval?,
            serviceItems: List<ServiceItem>?
        ): Intent {
            val clazz = ServiceScheduleConfirmationFragment::class.java
            val name = clazz.name
            val args = Bundle()
            args.putInt("ARG_SERVICE_DISTANCE", serviceDistance)
            args.putString("ARG_SERVICE_DISTANCE_UNIT", distanceUnit)
            args.putString("VEHICLE_ID", vehicleId)
            // The interval may be null; the bundle then holds a null value under this key, so the
            // receiving fragment has to cope with a missing interval.
            args.putParcelable("ARG_SERVICE_INTERVAL", serviceInterval)
            // A null or empty list becomes a new empty ArrayList, so this key always holds a
            // non-null list. The copy into ArrayList is needed because putParcelableArrayList
            // accepts only that type.
            args.putParcelableArrayList(
                "ARG_SERVICE_ITEMS",
                if (!serviceItems.isNullOrEmpty()) ArrayList(serviceItems!!) else arrayListOf()
            )
            return newIntent(context, name, args)
        }

        fun newIntent(context: Context, fragmentName: String, args: Bundle): Intent {
            val intent = Intent(context, ServiceScheduleActionActivity::class.java)
            intent.putExtra(EXTRA_FRAGMENT_NAME, fragmentName)
            intent.putExtra(EXTRA_ARGS, args)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_toolbar_white)
        val toolbar = findViewById<Toolbar>(io.moj.motion.data.R.id.toolbar)
        toolbar.setupActionBar(this, false, 0)

        // The fragment is added only on first creation. After a configuration change the fragment
        // manager restores the earlier fragment, and adding another would stack a duplicate in the
        // container.
        if (savedInstanceState == null) {
            // An intent without a fragment name falls back to the pager fragment.
            val fragmentName = intent.getStringExtra(EXTRA_FRAGMENT_NAME) ?: ServiceSchedulePagerFragment::class.java.name
            // This is null when the extra is absent, and the fragment is then created without
            // arguments.
            val args = intent.getBundleExtra(EXTRA_ARGS)
            val serviceScheduleFragment = Fragment.instantiate(this, fragmentName, args)
            addFragment(CONTENT_RES_ID, serviceScheduleFragment, addToBackStack = false, animate = false)
        }
    }
}
