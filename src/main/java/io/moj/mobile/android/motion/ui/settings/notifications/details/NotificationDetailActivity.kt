/*
 * Shows one notification detail screen inside a toolbar layout and also supplies the launch
 * intents for every notification kind. Each companion factory pairs a fragment class name with
 * that fragment's argument bundle and adds analytics extras; newIntent packs them, and onCreate
 * unpacks them, builds the fragment by reflection and reports the launch. The isNotification flag
 * changes the action bar and adds a close item that takes the same back path, which returns to
 * home when this is the task's only activity. For the glovebox, showGlovebox must run before
 * onActivityResult, because the result handler reads the vehicle it stored.
 */
package io.moj.mobile.android.motion.ui.settings.notifications.details

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu

import androidx.fragment.app.Fragment

import com.google.android.gms.maps.model.LatLng

import io.moj.java.sdk.model.Vehicle
import io.moj.java.sdk.model.enums.RiskSeverity
import io.moj.mobile.android.motion.R
import io.moj.motion.base.core.AuthenticatedActivity
import io.moj.mobile.android.motion.ui.featureNavigation.DtcCoverageFragmentNavigator
import io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.GasStationsActivityV2
import io.moj.mobile.android.motion.ui.features.vehicles.glovebox.authentication.GloveBoxAuthenticationActivity
import io.moj.mobile.android.motion.ui.features.vehicles.glovebox.category.DocumentCategoriesModalFragment
import io.moj.mobile.android.motion.ui.features.vehicles.serviceschedule.SmartServiceScheduleFragment
import io.moj.mobile.android.motion.ui.home.HomeActivity
import io.moj.mobile.android.motion.util.VehicleUtils
import io.moj.motion.base.analytics.Event
import io.moj.motion.base.helper.isGloveboxAuthenticationEnabled
import io.moj.motion.base.preferences.Preference
import io.moj.motion.base.util.setupActionBar

class NotificationDetailActivity : AuthenticatedActivity() {

    /**
     * Set by showGlovebox and read by onActivityResult after authentication comes back. If it is
     * still null when that result arrives, no document screen opens.
     */
    private var vehicle: Vehicle? = null

    /**
     * Needs the extras written by newIntent: a fragment class name, its argument bundle, the
     * notification flag and the three analytics strings.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_toolbar)
        // The third argument is true only when the intent was not flagged as a notification
        // launch. A missing flag counts as false, so the argument is then true.
        setupActionBar(
            findViewById(io.moj.motion.data.R.id.toolbar),
            this,
            !intent.getBooleanExtra(EXTRA_IS_NOTIFICATION, false)
        )
        // May be null if the extra is absent; Fragment.instantiate then creates the fragment with
        // no arguments.
        val bundle = intent.getBundleExtra(EXTRA_DATA_BUNDLE)
        val fragmentName = intent.getStringExtra(EXTRA_FRAGMENT_NAME)
        // A null or empty class name means there is nothing to show, so the activity closes.
        // Fragment.instantiate needs a Fragment subclass name with a public no-argument
        // constructor, which each factory gives by passing SomeFragment::class.java.name.
        if (!fragmentName.isNullOrEmpty()) {
            // Only this first fragment passes false as the first addFragment flag; the fragments
            // added later by showDtcCoverage and showDocumentCategoriesModalFragment pass true.
            addFragment(
                FRAGMENT_CONTAINER,
                Fragment.instantiate(
                    this,
                    fragmentName,
                    bundle
                ),
                false,
                false
            )
        } else {
            // finish() does not return early, so the analytics call below still runs on this path.
            finish()
        }

        // Any of these strings may be null when the intent did not come from newIntent. The
        // factories that skip them send empty strings, or the null values the DTC and recall
        // factories allow.
        Event.trackOriginOfApplicationLaunchFromNotification(
            baseContext,
            intent.getStringExtra(NOTIFICATION_ID),
            intent.getStringExtra(NOTIFICATION_TYPE),
            intent.getStringExtra(USER_ID)
        )
    }

    /**
     * When the intent is not flagged as a notification, the result is whatever the superclass
     * returns. Otherwise the close menu is added and the method returns true so the menu is shown.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        var optionsMenuCreated = super.onCreateOptionsMenu(menu)
        if (intent.getBooleanExtra(EXTRA_IS_NOTIFICATION, false)) {
            menuInflater.inflate(R.menu.menu_close_clear, menu)
            // The click listener is set on the item's action view, so the close menu must give
            // that item an action view. The click goes through onBackPressed, so closing follows
            // the same redirect-to-home rule as the back key.
            menu.findItem(R.id.close).let {
                it.actionView.setOnClickListener {
                    onBackPressed()
                }
            }
            optionsMenuCreated = true
        }
        return optionsMenuCreated
    }

    /**
     * If the navigator returns no fragment, nothing is added and the current screen stays.
     */
    fun showDtcCoverage(assetId: String, screenTitle: String, assetName: String, code: String) {
        DtcCoverageFragmentNavigator(this, assetId, screenTitle, assetName, code).fragment()?.let {
            addFragment(FRAGMENT_CONTAINER, it, true, false)
        }
    }


    /**
     * The vehicle is stored first so that onActivityResult can still reach it after the
     * authentication activity returns.
     */
    fun showGlovebox(vehicle: Vehicle) {
        this.vehicle = vehicle

        // Authentication runs only if the feature check passes and the preference is true. The
        // preference defaults to true when it has never been set, so a first visit asks for
        // authentication.
        if (this.isGloveboxAuthenticationEnabled() && Preference.SHOW_GLOVEBOX_AUTHENTICATION.getBooleanValue(
                this,
                true
            )
        ) {
            // The authentication screen receives the normalized vehicle name. Its result returns
            // to onActivityResult under REQUEST_CODE_GLOVEBOX_AUTHENTICATION.
            this.startActivityForResult(
                GloveBoxAuthenticationActivity.newIntent(
                    this,
                    VehicleUtils.normalizeVehicleName(this, vehicle)
                ), REQUEST_CODE_GLOVEBOX_AUTHENTICATION
            )
        } else {
            showDocumentCategoriesModalFragment(vehicle)
        }
    }

    /**
     * Only a successful glovebox authentication does anything here. On cancel or any other code
     * the preference stays true, so the next showGlovebox call asks again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_GLOVEBOX_AUTHENTICATION && resultCode == Activity.RESULT_OK) {
            // This is cleared only after success. Later showGlovebox calls then skip
            // authentication and open the documents at once.
            Preference.SHOW_GLOVEBOX_AUTHENTICATION.setValue(this, false)
            vehicle?.let {
                showDocumentCategoriesModalFragment(it)
            }
        }
    }

    /**
     * Needs a vehicle with a non-null id, because the !! below asserts it. The VIN is passed as
     * is.
     */
    private fun showDocumentCategoriesModalFragment(vehicle: Vehicle) {
        addFragment(
            FRAGMENT_CONTAINER,
            DocumentCategoriesModalFragment.newInstance(vehicle.id!!, vehicle.vin),
            true,
            false
        )
    }

    /**
     * The superclass back handling is never called; this method always finishes the activity
     * itself. For example, with numActivities 1, as when opened alone in a fresh task, 1 <= 1
     * holds, so home opens with the saved selected asset and then this screen finishes. With 3,
     * only finish() runs and the activity below shows.
     */
    override fun onBackPressed() {
        if (backStackSize() <= 1) {
            startActivity(HomeActivity.newNormalStateIntent(this, Preference.SELECTED_ASSET.getValue(this)))
        }
        finish()
    }

    // Number of activities in the first task of this app, or 0 if unknown
    private fun backStackSize(): Int {
        val am = this.getSystemService(ACTIVITY_SERVICE) as ActivityManager
        // Only the first app task is checked. If the list is empty, or has no task info, the
        // result is 0, which onBackPressed treats the same as a single activity and sends to home.
        val forwardTask = am.appTasks.firstOrNull()
        return forwardTask?.taskInfo?.numActivities ?: 0
    }

    companion object {
        private val TAG = NotificationDetailActivity::class.java.simpleName
        /**
         * Newly added or renamed extra keys must stay in step between newIntent, which writes
         * them, and onCreate, which reads them.
         */
        private const val EXTRA_FRAGMENT_NAME = "EXTRA_FRAGMENT_NAME"
        private const val EXTRA_DATA_BUNDLE = "EXTRA_DATA_BUNDLE"
        /**
         * The same flag key is read by both onCreate and onCreateOptionsMenu.
         */
        const val EXTRA_IS_NOTIFICATION = "EXTRA_IS_NOTIFICATION"
        private val FRAGMENT_CONTAINER = R.id.container_content
        private const val NOTIFICATION_TYPE = "NOTIFICATION_TYPE"
        private const val NOTIFICATION_ID = "NOTIFICATION_ID"
        private const val USER_ID = "USER_ID"
        /**
         * Matched in onActivityResult to pick out the glovebox authentication result.
         */
        private const val REQUEST_CODE_GLOVEBOX_AUTHENTICATION = 1

        /**
         * Builds the intent for MapNotificationDetailFragment. The location, address data and
         * online state go into that fragment's own argument bundle, not into activity extras.
         */
        fun newIntentForMapEvent(
            context: Context,
            assetId: String,
            screenTitle: String,
            assetName: String,
            latLng: LatLng,
            timestamp: Long,
            notificationTitle: String,
            notificationSubtitle: String?,
            showAddress: Boolean,
            notificationAddress: String?,
            additionalDescription: String?,
            online: Boolean,
            isNotification: Boolean,
            notificationType: String = "",
            notificationId: String = "",
            userId: String = ""
        ): Intent {
            return newIntent(
                context,
                MapNotificationDetailFragment::class.java.name,
                MapNotificationDetailFragment.newArguments(
                    assetId,
                    screenTitle,
                    assetName,
                    latLng,
                    timestamp,
                    notificationTitle,
                    notificationSubtitle,
                    showAddress,
                    notificationAddress,
                    additionalDescription,
                    online
                ),
                isNotification,
                notificationType,
                notificationId,
                userId
            )
        }

        /**
         * The geofence centre and polyline may be null, and the radius is a plain Double. All of
         * them, with the asset's own location, go into GeofenceNotificationDetailFragment's
         * arguments.
         */
        fun newIntentForGeofenceEvent(
            context: Context,
            assetId: String,
            screenTitle: String,
            assetName: String,
            assetLocation: LatLng,
            geofenceLatLng: LatLng?,
            geofenceRadius: Double,
            geofencePolyline: String?,
            timestamp: Long,
            notificationTitle: String,
            notificationAddress: String?,
            isNotification: Boolean,
            notificationType: String = "",
            notificationId: String = "",
            userId: String = ""
        ): Intent {
            return newIntent(
                context,
                GeofenceNotificationDetailFragment::class.java.name,
                GeofenceNotificationDetailFragment.newArguments(
                    assetId,
                    screenTitle,
                    assetName,
                    assetLocation,
                    geofenceLatLng,
                    geofenceRadius,
                    geofencePolyline,
                    timestamp,
                    notificationTitle,
                    notificationAddress
                ),
                isNotification,
                notificationType,
                notificationId,
                userId
            )
        }

        /**
         * Here isNotification comes after the defaulted analytics strings. A caller that leaves
         * those defaults out must pass isNotification by name.
         */
        fun newIntentForBasicEvent(
            context: Context,
            assetId: String,
            screenTitle: String,
            assetName: String,
            timestamp: Long,
            notificationTitle: String,
            notificationSubTitle: String?,
            content: String,
            notificationType: String = "",
            notificationId: String = "",
            userId: String = "",
            isNotification: Boolean
        ): Intent {
            return newIntent(
                context,
                BasicNotificationDetailFragment::class.java.name,
                BasicNotificationDetailFragment.newArguments(
                    assetId,
                    screenTitle,
                    assetName,
                    timestamp,
                    notificationTitle,
                    notificationSubTitle,
                    content
                ),
                isNotification,
                notificationType,
                notificationId,
                userId

            )
        }

        /**
         * This factory and the low-battery and new-car factories build the same
         * BaseVehicleNotificationDetailFragment bundle. They differ only in the fragment class
         * that onCreate creates.
         */
        fun newIntentForLowFuel(
            context: Context,
            assetId: String,
            screenTitle: String,
            assetName: String,
            timestamp: Long,
            notificationTitle: String,
            content: String,
            notificationType: String = "",
            notificationId: String = "",
            userId: String = "",
            isNotification: Boolean
        ): Intent {
            return newIntent(
                context,
                LowFuelNotificationDetailFragment::class.java.name,
                BaseVehicleNotificationDetailFragment.newArguments(
                    assetId,
                    screenTitle,
                    assetName,
                    timestamp,
                    notificationTitle,
                    content
                ),
                isNotification,
                notificationType,
                notificationId,
                userId
            )
        }

        /**
         * Does not open this activity. It returns the gas-stations screen's intent, so no
         * notification flag or analytics extras are added here.
         */
        fun newIntentForSmartFuel(context: Context, assetId: String, assetName: String): Intent {
            return GasStationsActivityV2.newIntentFromNotificationFroSmartFuel(context, assetId, assetName)
        }

        fun newIntentForLowBattery(
            context: Context,
            assetId: String,
            screenTitle: String,
            assetName: String,
            timestamp: Long,
            notificationTitle: String,
            content: String,
            notificationType: String = "",
            notificationId: String = "",
            userId: String = "",
            isNotification: Boolean
        ): Intent {
            return newIntent(
                context,
                LowBatteryNotificationDetailFragment::class.java.name,
                BaseVehicleNotificationDetailFragment.newArguments(
                    assetId,
                    screenTitle,
                    assetName,
                    timestamp,
                    notificationTitle,
                    content
                ),
                isNotification,
                notificationType,
                notificationId,
                userId
            )
        }

        fun newIntentForNewCar(
            context: Context,
            assetId: String,
            screenTitle: String,
            assetName: String,
            timestamp: Long,
            notificationTitle: String,
            content: String,
            notificationType: String = "",
            notificationId: String = "",
            userId: String = "",
            isNotification: Boolean
        ): Intent {
            return newIntent(
                context,
                NewCarNotificationDetailFragment::class.java.name,
                BaseVehicleNotificationDetailFragment.newArguments(
                    assetId,
                    screenTitle,
                    assetName,
                    timestamp,
                    notificationTitle,
                    content
                ),
                isNotification,
                notificationType,
                notificationId,
                userId
            )
        }

        /**
         * The analytics strings are nullable here. A null passed on is stored as a null extra and
         * reaches the analytics call in onCreate as null.
         */
        fun newIntentForDtc(
            context: Context,
            assetId: String,
            screenTitle: String,
            assetName: String,
            timestamp: Long,
            code: String,
            severity: RiskSeverity?,
            summary: String?,
            notificationType: String? = "",
            notificationId: String? = "",
            userId: String? = "",
            isNotification: Boolean
        ): Intent {
            return newIntent(
                context,
                DtcNotificationFragment::class.java.name,
                DtcNotificationFragment.newArguments(
                    assetId,
                    screenTitle,
                    assetName,
                    timestamp,
                    code,
                    severity,
                    summary
                ),
                isNotification,
                notificationType,
                notificationId,
                userId
            )
        }

        /**
         * The oil, tire-pressure and brake-fluid factories all build the same
         * NotificationDetailFragment with the same arguments. Only the analytics extras a caller
         * passes can tell them apart.
         */
        fun newIntentForOilEvent(
            context: Context,
            assetId: String,
            screenTitle: String,
            assetName: String?,
            timestamp: Long,
            notificationTitle: String,
            isNotification: Boolean,
            notificationType: String = "",
            notificationId: String = "",
            userId: String = ""
        ): Intent {
            return newIntent(
                context,
                NotificationDetailFragment::class.java.name,
                NotificationDetailFragment.newArguments(
                    assetId,
                    screenTitle,
                    assetName,
                    timestamp,
                    notificationTitle
                ),
                isNotification,
                notificationType,
                notificationId,
                userId
            )
        }

        fun newIntentForTirePressureEvent(
            context: Context,
            assetId: String,
            screenTitle: String,
            assetName: String?,
            timestamp: Long,
            notificationTitle: String,
            isNotification: Boolean,
            notificationType: String = "",
            notificationId: String = "",
            userId: String = ""
        ): Intent {
            return newIntent(
                context,
                NotificationDetailFragment::class.java.name,
                NotificationDetailFragment.newArguments(
                    assetId,
                    screenTitle,
                    assetName,
                    timestamp,
                    notificationTitle
                ),
                isNotification,
                notificationType,
                notificationId,
                userId
            )
        }

        /**
         * The component id, summary and corrective action are all optional and go into
         * RecallNotificationFragment's bundle. Like the DTC factory, it accepts null analytics
         * strings.
         */
        fun newIntentForRecall(
            context: Context,
            assetId: String,
            screenTitle: String,
            assetName: String,
            timestamp: Long,
            componentId: String?,
            summary: String?,
            correctiveAction: String?,
            notificationType: String? = "",
            notificationId: String? = "",
            userId: String? = "",
            isNotification: Boolean
        ): Intent {
            return newIntent(
                context,
                RecallNotificationFragment::class.java.name,
                RecallNotificationFragment.newArguments(
                    assetId,
                    screenTitle,
                    assetName,
                    timestamp,
                    componentId,
                    summary,
                    correctiveAction
                ),
                isNotification,
                notificationType,
                notificationId,
                userId
            )
        }

        /**
         * The default title is read from the caller's context when the intent is built; a null
         * title gets it too.
         */
        fun newIntentForBatteryPrediction(
            context: Context,
            assetId: String,
            screenTitle: String? = context.getString(R.string.battery_alert_title),
            assetName: String?,
            timestamp: Long,
            isNotification: Boolean,
            notificationType: String = "",
            notificationId: String = "",
            userId: String = ""
        ): Intent {
            return newIntent(
                context,
                BatteryPredictionFragment::class.java.name,
                BatteryPredictionFragment.newArguments(assetId, screenTitle ?: context.getString(R.string.battery_alert_title), assetName, timestamp),
                isNotification,
                notificationType,
                notificationId,
                userId
            )
        }

        /**
         * Uses the same default-title pattern as the battery prediction factory, with the
         * air-filter title string instead.
         */
        fun newIntentForAirFilterPrediction(
            context: Context,
            assetId: String,
            screenTitle: String? = context.getString(R.string.card_air_title),
            assetName: String?,
            timestamp: Long,
            isNotification: Boolean,
            notificationType: String = "",
            notificationId: String = "",
            userId: String = ""
        ): Intent {
            return newIntent(
                context,
                AirFilterPredictionFragment::class.java.name,
                AirFilterPredictionFragment.newArguments(assetId, screenTitle ?: context.getString(R.string.card_air_title), assetName, timestamp),
                isNotification,
                notificationType,
                notificationId,
                userId
            )
        }

        /**
         * The notification flag goes both into the fragment's own arguments and into the activity
         * extra. No analytics values are passed, so newIntent's empty-string defaults are stored
         * and tracked.
         */
        fun newIntentForMaintenanceReminderEvent(
            context: Context,
            assetId: String,
            screenTitle: String,
            assetName: String?,
            isNotification: Boolean
        ): Intent {
            return newIntent(
                context,
                SmartServiceScheduleFragment::class.java.name,
                SmartServiceScheduleFragment.newArguments(assetId, screenTitle, assetName, isNotification),
                isNotification
            )
        }

        fun newIntentForBrakeFluidEvent(
            context: Context,
            assetId: String,
            screenTitle: String,
            assetName: String?,
            timestamp: Long,
            notificationTitle: String,
            isNotification: Boolean,
            notificationType: String = "",
            notificationId: String = "",
            userId: String = ""
        ): Intent {
            return newIntent(
                context,
                NotificationDetailFragment::class.java.name,
                NotificationDetailFragment.newArguments(
                    assetId,
                    screenTitle,
                    assetName,
                    timestamp,
                    notificationTitle
                ),
                isNotification,
                notificationType,
                notificationId,
                userId
            )
        }

        /**
         * Builds an explicit intent for this activity. The argument bundle is nested as one extra,
         * which onCreate hands to the fragment unchanged as its arguments.
         */
        private fun newIntent(
            context: Context,
            fragmentName: String,
            dataBundle: Bundle,
            isNotification: Boolean,
            notificationType: String? = "",
            notificationId: String? = "",
            userId: String? = ""
        ): Intent {

            return Intent(context, NotificationDetailActivity::class.java).apply {
                putExtra(EXTRA_FRAGMENT_NAME, fragmentName)
                putExtra(EXTRA_DATA_BUNDLE, dataBundle)
                putExtra(EXTRA_IS_NOTIFICATION, isNotification)
                putExtra(NOTIFICATION_TYPE, notificationType)
                putExtra(NOTIFICATION_ID, notificationId)
                putExtra(USER_ID, userId)
            }
        }
    }
}
