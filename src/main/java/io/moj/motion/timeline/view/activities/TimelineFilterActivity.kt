/*
 * Hosts a filter-results list for one vehicle. newIntent packs a vehicle id and a vehicle creation
 * time into the intent, and onCreate reads them back, builds the results fragment from them, adds
 * it to the content container and sets the toolbar title. The options menu only adds a close
 * action that finishes the activity.
 */
package io.moj.motion.timeline.view.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import io.moj.motion.base.core.BaseFragment
import io.moj.motion.base.core.ToolbarActivityNew
import io.moj.motion.timeline.R
import io.moj.motion.timeline.view.fragment.TimelineFilterResultsFragment

/**
 * This activity displays all timeline based on search result
 */

class TimelineFilterActivity : ToolbarActivityNew() {
    /**
     * No fragment is supplied through this hook; the results fragment is added directly in
     * onCreate instead.
     */
    override fun getFragment(): BaseFragment? = null

    companion object {
        private val TAG = TimelineFilterActivity::class.java.simpleName
        private val FRAGMENT_CONTAINER_RES_ID = R.id.container_content

        private const val EXTRA_VEHICLE_ID = "EXTRA_VEHICLE_ID"
        /**
         * Both keys are written by newIntent and read back in onCreate, so renaming either side
         * breaks the hand-off.
         */
        private const val ARG_VEHICLE_CREATE_TIME = "ARG_VEHICLE_CREATE_TIME"

        /**
         * Creates an intent of [TimelineFilterActivity]
         *
         * @param context a valid [Context]
         *
         * @return a [TimelineFilterActivity] intent
         */
        fun newIntent(
            context: Context,
            vehicleId: String,
            vehicleCreateTime: Long
        ): Intent = Intent(context, TimelineFilterActivity::class.java).apply {
            putExtra(EXTRA_VEHICLE_ID, vehicleId)
            putExtra(ARG_VEHICLE_CREATE_TIME, vehicleCreateTime)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val vehicleId = intent.getStringExtra(EXTRA_VEHICLE_ID)
        // A missing creation time falls back to 0.
        val createdTime = intent.getLongExtra(ARG_VEHICLE_CREATE_TIME, 0)
        // The non-null assertion throws if the intent has no vehicle id, so the activity must be
        // started with an intent from newIntent.
        val fragment = TimelineFilterResultsFragment.newInstance(vehicleId!!, createdTime)
        addFragment(
            FRAGMENT_CONTAINER_RES_ID, fragment, addToBackStack = false, animate = false
        )

        setToolbarTitle(getString(R.string.filter_results_timeline_title))
    }

    // Override (action bar)
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.menu_close, menu)

        val item: MenuItem = menu.findItem(R.id.close)
        // The close item is expected to have an action view; clicks on a custom action view don't
        // reach onOptionsItemSelected, so the listener is set on the view itself.
        item.actionView!!.setOnClickListener { finish() }
        return true
    }
}
