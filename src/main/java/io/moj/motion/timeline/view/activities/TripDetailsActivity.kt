/*
 * Shows one trip of one vehicle. newIntent packs vehicle, trip and notification extras, and
 * onCreate goes through them in order. It logs a screen engagement, sets the vehicle name as the
 * title and may show an app-rater dialog. It then picks the details or overview fragment based on
 * two feature checks and finally reports whether the launch came from a notification. The public
 * host methods re-read the same extras on every call, so other code can swap the content in this
 * activity at any time.
 */
package io.moj.motion.timeline.view.activities

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import io.moj.motion.base.analytics.Event
import io.moj.motion.base.core.BaseFragment
import io.moj.motion.base.core.ToolbarActivityNew
import io.moj.motion.base.core.shared.AppRaterDialogHelper
import io.moj.motion.base.helper.ApptentiveEvent
import io.moj.motion.base.helper.ApptentiveManager
import io.moj.motion.base.helper.supportDriverScoring
import io.moj.motion.base.helper.supportNewTripDetails
import io.moj.motion.base.util.announceAccessibilityForToolbar
import io.moj.motion.timeline.R
import io.moj.motion.timeline.view.fragment.RoadScoreCalculationFragment
import io.moj.motion.timeline.view.fragment.TimelineOverviewFragment
import io.moj.motion.timeline.view.fragment.TripBehaviourFragment
import io.moj.motion.timeline.view.fragment.TripDetailsFragment
import org.koin.android.ext.android.getKoin

/**
 * This activity will display details about a trip.
 * Use [TripDetailsActivity.newIntent] to utilize this [Activity].
 */
class TripDetailsActivity : ToolbarActivityNew() {

    /**
     * Returns whatever currently sits in the content container, or null if it is empty or does not
     * hold a BaseFragment.
     */
    override fun getFragment(): BaseFragment? =
        supportFragmentManager.findFragmentById(FRAGMENT_CONTAINER_RES_ID) as? BaseFragment

    companion object {
        private val TAG = TripDetailsActivity::class.java.simpleName
        private val FRAGMENT_CONTAINER_RES_ID = R.id.container_content

        private const val EXTRA_VEHICLE_ID = "EXTRA_VEHICLE_ID"
        /**
         * Public, unlike the other keys, so code outside the companion can read the vehicle name
         * extra by the same key.
         */
        const val EXTRA_VEHICLE_NAME = "EXTRA_VEHICLE_NAME"

        private const val EXTRA_TRIP_ID = "EXTRA_TRIP_ID"
        private const val EXTRA_FRAGMENT_NAME = "EXTRA_FRAGMENT_NAME"
        private const val EXTRA_DATA_BUNDLE = "EXTRA_DATA_BUNDLE"
        private const val EXTRA_IS_NOTIFICATION = "EXTRA_IS_NOTIFICATION"
        private const val NOTIFICATION_ID = "NOTIFICATION_ID"
        private const val NOTIFICATION_TYPE = "NOTIFICATION_TYPE"
        private const val USER_ID = "USER_ID"

        /**
         * Creates an intent of [TripDetailsActivity]
         *
         * @param context a valid [Context]
         * @param vehicleId the vehicleid to display details for
         * @param vehicleName the vehicle name to display details for
         * @param tripId the id of the trip to display trip details
         *
         * @return a [TripDetailsActivity] intent
         */
        fun newIntent(
            context: Context,
            vehicleId: String,
            vehicleName: String,
            tripId: String,
            notificationType: String = "",
            notificationId: String = "",
            userId: String = ""
        ): Intent = Intent(context, TripDetailsActivity::class.java).apply {

            putExtra(EXTRA_VEHICLE_ID, vehicleId)
            putExtra(EXTRA_VEHICLE_NAME, vehicleName)
            putExtra(EXTRA_TRIP_ID, tripId)
            // The notification values default to empty strings, so intents built here always carry
            // these three extras, and onCreate never reads null for them.
            putExtra(NOTIFICATION_TYPE, notificationType)
            putExtra(NOTIFICATION_ID, notificationId)
            putExtra(USER_ID, userId)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This runs on every onCreate, including recreation after a configuration change, so the
        // engagement can be logged more than once per visit.
        getKoin().get<ApptentiveManager>()
            .engage(ApptentiveEvent.TRIP_DETAIL_SCREEN)

        setToolbarTitle(intent.getStringExtra(EXTRA_VEHICLE_NAME))

        // newIntent never sets this flag, so the rater dialog shows only for intents that put it
        // elsewhere.
        if (intent.getBooleanExtra(EXTRA_IS_NOTIFICATION, false)) {
            AppRaterDialogHelper().newCompletedTrip(this, supportFragmentManager)
        }
        // Display TripScore Fragment if new Feature
        // Display Overview fragment if old feature
        if (supportDriverScoring(this) || supportNewTripDetails(this)) {
            onTripDetail()
        } else {
            // Only the overview path sets a subtitle; the details path leaves it unset.
            val subTitle = getString(R.string.vehicle_trip_details_toolbar_subtitle)
            updateToolbarSubtitle(subTitle)
            onTripOverview()
        }

        // Tracking origin of event for application launch due to push notification or not.

        Event.trackOriginOfApplicationLaunchFromNotification(
            baseContext, intent.getStringExtra(NOTIFICATION_ID),
            intent.getStringExtra(NOTIFICATION_TYPE), intent.getStringExtra(USER_ID)
        )
    }

    // Updates the toolbar subtitle and send accessibility event for toolbar subtitle
    fun updateToolbarSubtitle(subtitle: String) {
        setToolbarSubtitle(subtitle)
        // The announcement comes after the subtitle is set, so accessibility services read the new
        // text.
        announceAccessibilityForToolbar(this, isSubTitle = true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's up arrow is handled as a back press rather than navigating to a parent
            // screen.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Hosts [TripDetailsFragment]
     */
    fun onTripDetail() {

        // All three host methods enable the toolbar shadow before swapping content.
        showToolbarShadow(show = true)

        val vehicleId = intent.getStringExtra(EXTRA_VEHICLE_ID)
        val tripId = intent.getStringExtra(EXTRA_TRIP_ID)
        val vehicleName = intent.getStringExtra(EXTRA_VEHICLE_NAME)

        // If any one of the three extras is missing, no fragment is added and the error dialog is
        // shown instead.
        if (vehicleId != null && tripId != null && vehicleName != null) {
            addFragment(
                FRAGMENT_CONTAINER_RES_ID,
                TripDetailsFragment.newInstance(vehicleId, tripId, vehicleName),
                addToBackStack = false,
                animate = false
            )
        } else {
            showErrorDialog()
        }
    }

    /**
     * Hosts [TimelineOverviewFragment]
     */
    fun onTripOverview() {

        showToolbarShadow(show = true)

        val vehicleId = intent.getStringExtra(EXTRA_VEHICLE_ID)
        val tripId = intent.getStringExtra(EXTRA_TRIP_ID)
        val vehicleName = intent.getStringExtra(EXTRA_VEHICLE_NAME)

        if (vehicleId != null && tripId != null && vehicleName != null) {
            val fragment = TimelineOverviewFragment.newInstance(vehicleId, tripId, vehicleName)
            addFragment(FRAGMENT_CONTAINER_RES_ID, fragment, addToBackStack = false, animate = false)
        } else {
            showErrorDialog()
        }
    }

    /**
     * display alert dialog
     */
    private fun showErrorDialog() {
        // The dialog can't be cancelled, so it closes only through OK, which goes to the home
        // screen.
        AlertDialog.Builder(this)
            .setTitle(R.string.error)
            .setMessage(getString(R.string.dialog_title_network_error))
            .setCancelable(false)
            .setPositiveButton(R.string.ok) { _, _ ->
                startHomeScreen()
            }
            .show()
    }

    /**
     * Hosts [TripBehaviourFragment]
     */
    fun onTripBehavior() {
        showToolbarShadow(show = true)

        // Unlike onTripDetail and onTripOverview, this method asserts the extras are non-null and
        // throws if any is missing, with no error dialog.
        val vehicleId = intent.getStringExtra(EXTRA_VEHICLE_ID)!!
        val tripId = intent.getStringExtra(EXTRA_TRIP_ID)!!
        val vehicleName = intent.getStringExtra(EXTRA_VEHICLE_NAME)!!

        addFragment(
            FRAGMENT_CONTAINER_RES_ID, TripBehaviourFragment.newInstance(vehicleId, tripId, vehicleName),
            addToBackStack = false,
            animate = false
        )
    }

    // hosts RoadScoreCalculationFragment
    fun showRoadscoreCalculationInfo() {
        // This is the only content swap here that passes addToBackStack = true and animate = true.
        // Back then returns to the fragment that was showing before.
        addFragment(
            FRAGMENT_CONTAINER_RES_ID, RoadScoreCalculationFragment.newInstance(),
            addToBackStack = true,
            animate = true
        )
    }
}
