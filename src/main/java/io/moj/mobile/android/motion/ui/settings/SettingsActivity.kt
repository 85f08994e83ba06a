/*
 * Hosts settings and vehicle-related screens in a single content container, with the first screen
 * picked by fragment class name from the launching intent. Companion factory methods pair a
 * fragment class name with that fragment's argument bundle and pass both to newIntent, which
 * stores them as extras. onCreate reads those extras back and adds the fragment only on a fresh
 * start. Hosted fragments then call the public navigation methods, which build the next fragment
 * and hand it to addFragment on the same container. The root is added with both flags false, while
 * almost every later screen uses true, true.
 */
package io.moj.mobile.android.motion.ui.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import io.moj.java.sdk.model.Vehicle
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.model.Asset
import io.moj.motion.base.core.AuthenticatedActivity
import io.moj.mobile.android.motion.ui.featureNavigation.SettingsWiFiDataFragmentFeatureNavigator
import io.moj.mobile.android.motion.ui.features.vehicles.overview.battery.general.BatteryStatusInfoFragment
import io.moj.mobile.android.motion.ui.features.vehicles.overview.dtc.DtcListFragment
import io.moj.mobile.android.motion.ui.features.vehicles.overview.fuel.SettingsFuelFragment
import io.moj.mobile.android.motion.ui.features.vehicles.overview.help.IssuesHelpFragment
import io.moj.mobile.android.motion.ui.features.vehicles.overview.recalls.RecallsHelpFragment
import io.moj.mobile.android.motion.ui.features.vehicles.overview.recalls.RecallsListFragment
import io.moj.mobile.android.motion.ui.features.vehicles.overview.wifi.SettingsWifiFragment
import io.moj.mobile.android.motion.ui.settings.about.LicensesListFragment
import io.moj.mobile.android.motion.ui.settings.about.SettingsAboutFragment
import io.moj.mobile.android.motion.ui.settings.account.SettingsAccountFragment
import io.moj.mobile.android.motion.ui.settings.deleteAccount.DeleteAccountFinalFragment
import io.moj.mobile.android.motion.ui.settings.deleteAccount.DeleteAccountPromptFragment
import io.moj.mobile.android.motion.ui.settings.devices.details.DeviceSettingsFragment
import io.moj.mobile.android.motion.ui.settings.devices.list.DevicesListFragment
import io.moj.mobile.android.motion.ui.settings.devices.map.DeviceMapFragment
import io.moj.mobile.android.motion.ui.settings.notifications.SettingsNotificationsAssetListFragment
import io.moj.mobile.android.motion.ui.settings.notifications.vehicle.SettingsNotificationDisturbanceFragment
import io.moj.mobile.android.motion.ui.settings.notifications.vehicle.SettingsNotificationSpeedFragment
import io.moj.mobile.android.motion.ui.settings.notifications.vehicle.SettingsVehicleNotification
import io.moj.mobile.android.motion.ui.settings.notifications.vehicle.SettingsVehicleNotificationFragment
import io.moj.mobile.android.motion.ui.settings.notifications.vehicle.SettingsVehicleNotificationsListFragment
import io.moj.mobile.android.motion.ui.settings.notifications.vehicle.v2.SettingsVehicleSmartFuelNotificationFragment
import io.moj.mobile.android.motion.ui.settings.notifications.vehicle.v2.SmartSettingsVehicleNotificationsListFragment
import io.moj.mobile.android.motion.ui.settings.notifications.vehicle.v2.seatbelt.SettingsSeatbeltNotificationFragment
import io.moj.mobile.android.motion.ui.settings.sos.SettingsEditSosFragment
import io.moj.mobile.android.motion.ui.settings.sos.SettingsSosFragment
import io.moj.mobile.android.motion.ui.settings.tripexport.SettingsExportTripFragment
import io.moj.mobile.android.motion.ui.sos.SosNavigation
import io.moj.motion.base.core.BaseFragment
import io.moj.motion.base.helper.isSmartFuelRecommendationSupported
import io.moj.motion.base.util.setupActionBar

/**
 * Activity whose content area is always CONTENT_RES_ID; every screen it shows, root or pushed,
 * goes into that one container, and it also serves as the SosNavigation target for SOS contact
 * picks.
 */
class SettingsActivity : AuthenticatedActivity(),
    SosNavigation {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_toolbar)
        val toolbar = findViewById<Toolbar>(io.moj.motion.data.R.id.toolbar)
        setupActionBar(toolbar, this, true, R.string.settings_title)

        // After recreation the fragment manager restores whatever sat in the container, so
        // re-instantiating here would add a second copy of the root fragment on top of the
        // restored one.
        if (savedInstanceState == null) {
            // May be null if the intent was not built by newIntent; the null bundle is passed
            // straight to Fragment.instantiate as the arguments.
            val args = intent.getBundleExtra(EXTRA_ARGS)
            // Fragment.instantiate creates the class reflectively, so the named class needs a
            // public no-argument constructor; a missing EXTRA_FRAGMENT_NAME extra throws here
            // through the non-null assertion.
            val fragment = Fragment.instantiate(this, intent.getStringExtra(EXTRA_FRAGMENT_NAME)!!, args)
            // Unlike the navigation methods below, the root screen is added with both flags false.
            addFragment(CONTENT_RES_ID, fragment, false, false)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow is handled exactly like the system back action instead of
        // navigating to a parent activity.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Writes the title to both the window and the support action bar; without the second call a
     * fragment's setTitle could leave the toolbar showing the previous text.
     */
    override fun setTitle(title: CharSequence) {
        super.setTitle(title)
        supportActionBar?.setTitle(title)
    }

    /**
     * Passing null removes the subtitle line; nothing happens if no support action bar is set.
     */
    fun setSubtitle(subtitle: CharSequence?) {
        supportActionBar?.subtitle = subtitle
    }

    /**
     * Lets fragments push an arbitrary screen; the back-stack flag defaults to true, and the
     * fourth flag is always false here, whereas the dedicated on* methods pass true.
     */
    fun navigateToFragment(fragment: Fragment, addToBackStack: Boolean = true) {
        addFragment(CONTENT_RES_ID, fragment, addToBackStack, false)
    }

    /**
     * The cast requires the container to hold a BaseFragment; if it is empty or holds another
     * type, the cast throws instead of returning null.
     */
    override fun getFragment(): BaseFragment {
        return supportFragmentManager.findFragmentById(
            CONTENT_RES_ID
        ) as BaseFragment
    }

    /**
     * Requires asset.vehicle to be non-null, or the assertion throws; both list variants receive
     * the same vehicle id and device id, so only the smart-fuel check decides which screen opens.
     */
    fun onVehicleNotificationSelected(asset: Asset) {
        val fragment = if (isSmartFuelRecommendationSupported(this)) {
            SmartSettingsVehicleNotificationsListFragment.newInstance(
                asset.vehicle!!.vehicle.id,
                asset.deviceId
            )
        } else {
            SettingsVehicleNotificationsListFragment.newInstance(
                asset.vehicle!!.vehicle.id,
                asset.deviceId
            )
        }
        addFragment(CONTENT_RES_ID, fragment, true, true)
    }

    /**
     * This and the similar methods below open the generic notification settings screen with a
     * fixed notification type, differing only in that type.
     */
    fun onVehicleTripStartNotificationSelected(vehicleId: String) {
        addFragment(
            CONTENT_RES_ID,
            SettingsVehicleNotificationFragment.newInstance(vehicleId, SettingsVehicleNotification.TRIP_START),
            true,
            true
        )
    }

    fun onVehicleTripCompleteNotificationSelected(vehicleId: String) {
        addFragment(
            CONTENT_RES_ID,
            SettingsVehicleNotificationFragment.newInstance(vehicleId, SettingsVehicleNotification.TRIP_COMPLETE),
            true,
            true
        )
    }

    fun onDtcHelpSelected() {
        addFragment(
            CONTENT_RES_ID,
            IssuesHelpFragment.newInstance(),
            true,
            true
        )
    }

    fun onRecallHelpSelected() {
        addFragment(
            CONTENT_RES_ID,
            RecallsHelpFragment.newInstance(),
            true,
            true
        )
    }

    /**
     * The type changes together with the screen: SMART_FUEL with the smart fuel screen when
     * supported, otherwise LOW_FUEL with the generic screen.
     */
    fun onVehicleLowFuelNotificationSelected(vehicleId: String) {
        val fragment = if (isSmartFuelRecommendationSupported(this)) {
            SettingsVehicleSmartFuelNotificationFragment.newInstance(vehicleId, SettingsVehicleNotification.SMART_FUEL)
        } else {
            SettingsVehicleNotificationFragment.newInstance(vehicleId, SettingsVehicleNotification.LOW_FUEL)
        }

        addFragment(
            CONTENT_RES_ID,
            fragment,
            true,
            true
        )
    }

    fun onVehicleSpeedNotificationSelected(vehicleId: String) {
        addFragment(
            CONTENT_RES_ID,
            SettingsNotificationSpeedFragment.newInstance(vehicleId, SettingsVehicleNotification.SPEED_LIMIT),
            true,
            true
        )
    }

    fun onVehicleSeatbeltNotificationSelected(vehicleId: String) {
        addFragment(
            CONTENT_RES_ID,
            SettingsSeatbeltNotificationFragment.newInstance(vehicleId, SettingsVehicleNotification.SEATBELTS),
            true,
            true
        )
    }

    /**
     * A boolean resource picks the screen; mojioId is only forwarded when the
     * sensitivity-threshold screen is enabled, and it is dropped in the generic branch.
     */
    fun onVehicleDisturbanceNotificationSelected(vehicleId: String, mojioId: String?) {
        val fragment = if (resources.getBoolean(R.bool.notification_disturbance_sensitivity_threshold_enabled)) {
            SettingsNotificationDisturbanceFragment.newInstance(vehicleId, mojioId, SettingsVehicleNotification.DISTURBANCE)
        } else {
            SettingsVehicleNotificationFragment.newInstance(vehicleId, SettingsVehicleNotification.DISTURBANCE)
        }
        addFragment(
            CONTENT_RES_ID,
            fragment,
            true,
            true
        )
    }

    fun onVehicleTowNotificationSelected(vehicleId: String) {
        addFragment(
            CONTENT_RES_ID,
            SettingsVehicleNotificationFragment.newInstance(vehicleId, SettingsVehicleNotification.TOWING),
            true,
            true
        )
    }

    /**
     * Overload taking any notification type, for callers that already hold the type; it opens the
     * same generic screen as the fixed-type methods.
     */
    fun onVehicleNotificationSelected(
        vehicleId: String,
        type: SettingsVehicleNotification
    ) {
        addFragment(
            CONTENT_RES_ID,
            SettingsVehicleNotificationFragment.newInstance(vehicleId, type),
            true,
            true
        )
    }

    fun onVehicleCheckEngineNotificationSelected(vehicleId: String) {
        addFragment(
            CONTENT_RES_ID,
            SettingsVehicleNotificationFragment.newInstance(vehicleId, SettingsVehicleNotification.CHECK_ENGINE),
            true,
            true
        )
    }

    fun onVehicleLowBatteryNotificationSelected(vehicleId: String) {
        addFragment(
            CONTENT_RES_ID,
            SettingsVehicleNotificationFragment.newInstance(vehicleId, SettingsVehicleNotification.LOW_BATTERY),
            true,
            true
        )
    }

    fun onVehicleDtcNotificationSelected(vehicleId: String) {
        addFragment(
            CONTENT_RES_ID,
            SettingsVehicleNotificationFragment.newInstance(vehicleId, SettingsVehicleNotification.DTC),
            true,
            true
        )
    }

    fun onVehicleRecallsNotificationSelected(vehicleId: String) {
        addFragment(
            CONTENT_RES_ID,
            SettingsVehicleNotificationFragment.newInstance(vehicleId, SettingsVehicleNotification.RECALLS),
            true,
            true
        )
    }

    fun onVehicleAirFilterNotificationSelected(vehicleId: String) {
        addFragment(
            CONTENT_RES_ID,
            SettingsVehicleNotificationFragment.newInstance(vehicleId, SettingsVehicleNotification.AIR_FILTER),
            true,
            true
        )
    }

    fun onExportTripSelected() {
        addFragment(
            CONTENT_RES_ID,
            SettingsExportTripFragment.newInstance(),
            true,
            true
        )
    }

    fun onShowDeviceOnMapSelected(deviceId: String) {
        addFragment(
            CONTENT_RES_ID,
            DeviceMapFragment.newInstance(deviceId),
            true,
            true
        )
    }

    /**
     * All three values are forwarded unchanged; assetId may be null.
     */
    fun onDeviceSettingsSelected(deviceId: String, assetId: String?, sortedId: Int) {
        addFragment(
            CONTENT_RES_ID,
            DeviceSettingsFragment.newInstance(deviceId, assetId, sortedId),
            true,
            true
        )
    }

    fun onDeleteAccountSelected() {
        addFragment(
            CONTENT_RES_ID,
            DeleteAccountPromptFragment.newInstance(),
            true,
            true
        )
    }

    /**
     * Pushed on top of the prompt screen, so going back from the final step returns to the prompt.
     */
    fun onConfirmDeleteAccountSelected() {
        addFragment(
            CONTENT_RES_ID,
            DeleteAccountFinalFragment.newInstance(),
            true,
            true
        )
    }

    fun onSosSelected() {
        addFragment(
            CONTENT_RES_ID,
            SettingsSosFragment.newInstance(),
            true,
            true
        )
    }

    /**
     * SosNavigation callback for a contact given by name and phone, for example one picked from
     * the phone's contacts; the edit screen is created from those two strings.
     */
    override fun onSosContactSelected(name: String, phone: String) {
        addFragment(
            CONTENT_RES_ID,
            SettingsEditSosFragment.newInstance(name, phone),
            true,
            true
        )
    }

    /**
     * Overload for an existing contact known only by its id; both overloads open the same edit
     * screen type.
     */
    override fun onSosContactSelected(contactId: String) {
        addFragment(
            CONTENT_RES_ID,
            SettingsEditSosFragment.newInstance(contactId),
            true,
            true
        )
    }

    /**
     * The screen class is not referenced directly: its name comes from the navigator's
     * entryPointClassName and it is instantiated reflectively, like the root in onCreate, with
     * arguments built by the navigator from the same two nullable ids.
     */
    fun onDataUsageSelected(mojioId: String?, vehicleId: String?) {
        val wifiSettings =
            Fragment.instantiate(
                this,
                SettingsWiFiDataFragmentFeatureNavigator(this).entryPointClassName,
                SettingsWiFiDataFragmentFeatureNavigator.newArguments(mojioId, vehicleId)
            )
        addFragment(
            CONTENT_RES_ID,
            wifiSettings,
            true,
            true
        )
    }

    companion object {

        /**
         * Id of the single container in activity_toolbar that every fragment of this activity is
         * placed in and that getFragment reads back.
         */
        private val CONTENT_RES_ID = R.id.container_content
        /**
         * Both keys are written by newIntent and read in onCreate; changing either string would
         * break restarts from intents built with the old key.
         */
        const val EXTRA_FRAGMENT_NAME = "EXTRA_FRAGMENT_NAME"
        const val EXTRA_ARGS = "EXTRA_ARGS"

        /**
         * Each factory below follows the same pattern: a fragment class name plus that fragment's
         * own argument bundle, combined by newIntent.
         */
        fun newAccountIntent(
            context: Context,
            userId: String,
            menu: Int
        ): Intent {
            val fragment = SettingsAccountFragment::class.java.name
            val bundle = SettingsAccountFragment.newArguments(userId, menu)
            return newIntent(context, fragment, bundle)
        }

        fun newWifiIntent(
            context: Context,
            mojioId: String?,
            vehicleId: String?
        ): Intent {
            val fragment = SettingsWifiFragment::class.java.name
            val bundle = SettingsWifiFragment.newArguments(mojioId, vehicleId)
            return newIntent(context, fragment, bundle)
        }

        fun newDtcIntent(
            context: Context,
            vehicleId: String
        ): Intent {
            val fragment = DtcListFragment::class.java.name
            val bundle = DtcListFragment.newArguments(vehicleId)
            return newIntent(context, fragment, bundle)
        }

        fun newRecallsIntent(
            context: Context,
            vehicleId: String,
            vinCode: String?,
            vehicleName: String
        ): Intent {
            val fragment = RecallsListFragment::class.java.name
            val bundle = RecallsListFragment.newArguments(vehicleId, vinCode, vehicleName)
            return newIntent(context, fragment, bundle)
        }

        /**
         * The Vehicle object itself goes into the argument bundle through
         * BatteryStatusInfoFragment.newArguments, not just its id.
         */
        fun newBatteryIntent(
            context: Context,
            vehicle: Vehicle,
            isZte: Boolean
        ): Intent {
            val fragment = BatteryStatusInfoFragment::class.java.name
            val bundle = BatteryStatusInfoFragment.newArguments(vehicle, isZte)
            return newIntent(context, fragment, bundle)
        }

        fun newFuelIntent(
            context: Context,
            vehicleId: String?
        ): Intent {
            val fragment = SettingsFuelFragment::class.java.name
            val bundle = SettingsFuelFragment.newArguments(vehicleId)
            return newIntent(context, fragment, bundle)
        }

        /**
         * The parameter is nullable, but a null context throws at the assertion below; the screen
         * takes no arguments, so an empty bundle is sent.
         */
        fun newNotificationsAssetSelectorIntent(
            context: Context?
        ): Intent {
            val fragment = SettingsNotificationsAssetListFragment::class.java.name
            val bundle = Bundle.EMPTY
            return newIntent(context!!, fragment, bundle)
        }

        /**
         * Repeats the smart-fuel choice made in onVehicleNotificationSelected(asset), but from
         * outside the activity; here assetId is given as the first argument.
         */
        fun newNotificationsIntent(
            context: Context?,
            assetId: String,
            deviceId: String?
        ): Intent {
            // If context is null, isSmartFuel is false, but the non-null assertion at the end
            // still throws, so a context is required.
            val isSmartFuel = context != null && isSmartFuelRecommendationSupported(context)
            val fragment = if (isSmartFuel) {
                SmartSettingsVehicleNotificationsListFragment::class.java.name
            } else {
                SettingsVehicleNotificationsListFragment::class.java.name
            }
            // Class name and bundle are chosen by the same flag, so the fragment always receives
            // arguments built by its own newArguments.
            val bundle = if (isSmartFuel) {
                SmartSettingsVehicleNotificationsListFragment.newArguments(assetId, deviceId)
            } else {
                SettingsVehicleNotificationsListFragment.newArguments(assetId, deviceId)
            }
            return newIntent(context!!, fragment, bundle)
        }

        fun newDevicesIntent(
            context: Context
        ): Intent {
            val fragment = DevicesListFragment::class.java.name
            val bundle = Bundle.EMPTY
            return newIntent(context, fragment, bundle)
        }

        /**
         * Opens the delete-account prompt as the root screen, the same fragment that
         * onDeleteAccountSelected pushes from inside the activity.
         */
        fun newRescindingConsentIntent(
            context: Context
        ): Intent {
            val fragment = DeleteAccountPromptFragment::class.java.name
            val bundle = Bundle.EMPTY
            return newIntent(context, fragment, bundle)
        }

        fun newLicencesListIntent(
            context: Context
        ): Intent {
            val fragment = LicensesListFragment::class.java.name
            val bundle = Bundle.EMPTY
            return newIntent(context, fragment, bundle)
        }

        fun newAboutIntent(
            context: Context
        ): Intent {
            val fragment = SettingsAboutFragment::class.java.name
            val bundle = Bundle.EMPTY
            return newIntent(context, fragment, bundle)
        }

        fun newSosIntent(
            context: Context
        ): Intent {
            val fragment = SettingsSosFragment::class.java.name
            val bundle = SettingsSosFragment.newArguments()
            return newIntent(context, fragment, bundle)
        }

        /**
         * Builds an explicit intent for this activity; the fragment name and arguments become the
         * two extras that onCreate turns back into the root fragment.
         */
        private fun newIntent(context: Context, fragmentName: String, args: Bundle): Intent {
            val intent = Intent(context, SettingsActivity::class.java)
            intent.putExtra(
                EXTRA_FRAGMENT_NAME,
                fragmentName
            )
            intent.putExtra(
                EXTRA_ARGS,
                args
            )
            return intent
        }
    }
}
