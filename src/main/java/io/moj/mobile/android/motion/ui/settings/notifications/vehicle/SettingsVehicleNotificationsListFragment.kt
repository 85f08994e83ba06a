/*
 * Shows one vehicle's notification settings and keeps them in sync with the server. Four loaders
 * supply the vehicle name, cached activity settings, sound settings and the asset-device map, and
 * every resume also fetches activity settings and sound storage from the API. Loaded data is
 * stored in fields and pushed to the presenter through updateUi. A toggle from the presenter goes
 * through saveSettings, which stores the pending Settings, setting and enabled flag before
 * syncData enqueues the update; the update callbacks read those fields back for analytics. Missing
 * activity settings, whether null from a loader or a 404, cause default settings to be saved.
 */
package io.moj.mobile.android.motion.ui.settings.notifications.vehicle

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.loader.app.LoaderManager
import io.moj.java.sdk.Resource
import io.moj.java.sdk.logging.Log
import io.moj.java.sdk.model.Vehicle
import io.moj.java.sdk.model.response.MessageResponse
import io.moj.java.sdk.model.stream.Settings
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.data.callback.GetStorageItemCallback
import io.moj.mobile.android.motion.data.callback.GetVehicleNotificationSettingsCallback
import io.moj.mobile.android.motion.data.callback.SoundVehicleStorageUpdateDataPersistingCallback
import io.moj.mobile.android.motion.data.callback.UpdateVehicleNotificationSettingsCallback
import io.moj.mobile.android.motion.data.callback.VehicleActivitySettingsDataPersistingCallback
import io.moj.mobile.android.motion.data.loader.AssetDeviceMapLoaderCallbacks
import io.moj.mobile.android.motion.data.loader.VehicleActivitySettingsLoaderCallbacks
import io.moj.mobile.android.motion.data.loader.VehicleLoaderCallbacks
import io.moj.mobile.android.motion.data.loader.VehicleSoundSettingsLoaderCallbacks
import io.moj.mobile.android.motion.data.model.AssetDeviceMap
import io.moj.mobile.android.motion.data.model.VehicleActivitySettings
import io.moj.mobile.android.motion.data.model.VehicleSound
import io.moj.mobile.android.motion.ui.settings.SettingsFragment
import io.moj.mobile.android.motion.util.SettingsUtils
import io.moj.mobile.android.motion.util.VehicleUtils
import io.moj.mobile.android.motion.util.extension.app
import io.moj.mobile.module.utility.android.extension.string
import io.moj.motion.base.analytics.Event
import io.moj.motion.base.helper.FlavourManager
import io.moj.motion.base.helper.isSmartFuelRecommendationSupported
import io.moj.motion.base.preferences.Preference
import org.koin.android.ext.android.getKoin
import retrofit2.Call
import retrofit2.Response

/**
 * Implements every listener itself, so each callback object built in syncData and
 * onActivityCreated reports back to this one instance; it is open and layoutResource is open, so a
 * subclass can reuse the flow with another layout.
 */
open class SettingsVehicleNotificationsListFragment : SettingsFragment(),
        SettingsVehicleNotificationsListPresenter.OnSettingChangedListener,
        GetVehicleNotificationSettingsCallback.Listener,
        UpdateVehicleNotificationSettingsCallback.Listener,
        GetStorageItemCallback.Listener<VehicleSound>,
        VehicleLoaderCallbacks.Listener,
        VehicleActivitySettingsLoaderCallbacks.Listener,
        VehicleSoundSettingsLoaderCallbacks.Listener,
        AssetDeviceMapLoaderCallbacks.Listener {

    /**
     * Created in onCreateView, which runs before onActivityCreated starts the loaders, so loader
     * and API callbacks can reach it.
     */
    private lateinit var presenter: SettingsVehicleNotificationsListPresenter
    /**
     * Set from the arguments in onCreate and used as the key for every loader and API request, and
     * for every screen opened from the list.
     */
    protected lateinit var vehicleId: String
    /**
     * Used to find the device and its asset in the asset-device map, and passed on to the
     * disturbance screen.
     */
    private var mojioId: String? = null

    /**
     * The last settings shown; replaced by loaded data, or by fresh defaults when an update fails.
     */
    private var vehicleActivitySettings: VehicleActivitySettings? = null
    private var vehicleSounds: VehicleSound? = null
    /**
     * Together with the next two fields, this holds the single pending save; saveSettings writes
     * all three before enqueueing, so a second save made before the first completes overwrites
     * what the first callback will read.
     */
    private var settingsToBeSaved: Settings? = null
    private var settingNotificationToBeSaved: SettingsVehicleNotification? = null
    private var enabledStateToBeSaved = false

    /**
     * Inflated in onCreateView.
     */
    @get:LayoutRes
    open val layoutResource: Int
        get() = R.layout.fragment_settings_vehicle_notifications_list

    override fun getTitleResId(): Int {
        return R.string.settings_notifications_title
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Expects the bundle built by newArguments.
        val argsBundle = arguments
        vehicleId = argsBundle.string(ARG_VEHICLE_ID)
        mojioId = argsBundle.string(ARG_MOJIO_ID)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(layoutResource, container, false)

        val flavourManager: FlavourManager = getKoin().get()

        presenter = SettingsVehicleNotificationsListPresenter(view, flavourManager, this)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // initLoader reuses an existing loader with the same ID when the fragment is recreated;
        // each loader has its own ID from the companion object.
        LoaderManager.getInstance(this).initLoader(LOADER_ID_VEHICLE, VehicleLoaderCallbacks.newArguments(vehicleId), VehicleLoaderCallbacks.newInstance(requireContext(), this))

        LoaderManager.getInstance(this).initLoader(LOADER_ID_SETTINGS, VehicleActivitySettingsLoaderCallbacks.newArguments(vehicleId), VehicleActivitySettingsLoaderCallbacks.newInstance(requireContext(), this))

        LoaderManager.getInstance(this).initLoader(LOADER_ID_VEHICLE_SOUNDS, VehicleSoundSettingsLoaderCallbacks.newArguments(vehicleId), VehicleSoundSettingsLoaderCallbacks.newInstance(requireContext(), this))

        // The asset-device map loader takes no per-vehicle arguments, so it gets an empty bundle.
        LoaderManager.getInstance(this).initLoader(LOADER_ID_ASSET_DEVICE_MAP, Bundle.EMPTY, AssetDeviceMapLoaderCallbacks(requireContext(), this))
    }

    override fun onResume() {
        super.onResume()

        // Both network refreshes run on each resume, not only on first creation.
        syncData(REQUEST_CODE_API_GET_ACTIVITY_SETTINGS)
        syncData(REQUEST_CODE_API_GET_SOUND_STORAGE)
    }

    override fun onPause() {
        super.onPause()

        dialogHelper?.dismissProgress()
    }

    // region Service Operations
    override fun syncData(requestCode: Int) {
        // Request codes are dispatched here; any code not handled below goes to the base class.
        when (requestCode) {
            REQUEST_CODE_API_GET_SOUND_STORAGE -> {
                // Skipped without any callback when the fragment has no context or no primary user
                // is stored.
                context?.let { context ->
                    Preference.PRIMARY_USER.getValue(context)?.let { userId ->

                        val requestCall = getKoin().get<MojioClient>().v1Api!!.getStorageValue(
                                Resource.USER.path,
                                userId,
                                "Motion.Sound.Vehicles"
                        )

                        // The fragment's own storage callbacks ignore the result, so sound data
                        // reaches updateUi only through onVehicleSoundSettingsLoaded.
                        requestCall.enqueue(SoundVehicleStorageUpdateDataPersistingCallback(context, "Motion.Sound.Vehicles", GetStorageItemCallback(this, VehicleSound::class.java, requestCode, false)))
                    }
                }
            }
            REQUEST_CODE_API_GET_ACTIVITY_SETTINGS -> {
                // Unlike the sound branch, this throws if the fragment is detached.
                val context = requireContext()
                val app = context.app

                // When sfApi is null nothing is enqueued and no callback ever runs.
                val requestCall = getKoin().get<MojioClient>().sfApi?.getVehicleActivitySettings(vehicleId)

                requestCall?.enqueue(VehicleActivitySettingsDataPersistingCallback.wrap(app, vehicleId, GetVehicleNotificationSettingsCallback(this, requestCode, false)))
            }
            REQUEST_CODE_API_UPDATE_ACTIVITY_SETTINGS -> {
                // Sends settingsToBeSaved, which saveSettings sets just before reaching here.
                val requestCall = getKoin().get<MojioClient>().sfApi?.updateVehicleActivitySettings(vehicleId, settingsToBeSaved)

                requestCall?.enqueue(UpdateVehicleNotificationSettingsCallback(this, requestCode, true))
            }
            else -> {
                super.syncData(requestCode)
            }
        }
    }
    // endregion Service Operations

    // region Service Callbacks
    override fun onApiGetVehicleNotificationSettingsSuccess(notificationSettings: Settings?) {
        // The second call is a plain let, so a null body still arrives as null and is treated as
        // missing settings, which saves defaults; a non-null body is wrapped with this vehicle's
        // ID.
        notificationSettings
                ?.let { VehicleActivitySettings(vehicleId, it) }
                .let { onVehicleActivitySettingsLoaded(it) }
    }

    override fun onApiGetVehicleNotificationSettingsError(call: Call<Settings>?, response: Response<Settings>?) {
        // Give the client the opportunity to create default activity settings if they do not exist
        // Otherwise, ignore - this is silently polling the current activity settings value to keep it up-to-date
        if (response?.code() == 404) {
            // Only a 404 counts as missing settings; other errors, including a null response,
            // leave the shown state unchanged.
            onVehicleActivitySettingsLoaded(null)
        }
    }

    override fun onApiUpdateVehicleNotificationSettingsSuccess(response: MessageResponse?) {
        // Refetches rather than applying settingsToBeSaved locally; the progress dialog is
        // dismissed when that refetch reaches updateUi.
        syncData(REQUEST_CODE_API_GET_ACTIVITY_SETTINGS)

        // The setting is null for default-settings saves, so those send no analytics.
        settingNotificationToBeSaved?.let { trackRequestAnalytics(it, enabledStateToBeSaved, true) }
    }

    override fun onApiUpdateVehicleNotificationSettingsError(call: Call<MessageResponse>?, response: Response<MessageResponse>?) {
        dialogHelper?.dismissProgress()

        // After a failed update the list shows fresh default settings, not the values shown before
        // the toggle.
        vehicleActivitySettings = SettingsUtils.createNewDefaultSettings()
                .let { VehicleActivitySettings(vehicleId, it) }

        updateUi()

        dialogHelper?.showRetryError(false)

        settingNotificationToBeSaved?.let { trackRequestAnalytics(it, enabledStateToBeSaved, false) }
    }

    override fun onApiGetStorageItemSuccess(item: VehicleSound?) {
        // Ignore
    }

    override fun onApiGetStorageItemError(call: Call<String>?, response: Response<String>?) {
        // Ignore
    }

    /**
     * A null vehicle leaves the subtitle as it was; a missing context sets it to null.
     */
    override fun onVehicleLoaded(vehicle: Vehicle?) {
        if (vehicle != null) {
            val vehicleName = context?.let { VehicleUtils.normalizeVehicleName(it, vehicle) }
            subtitle = vehicleName
        }
    }

    override fun onVehicleActivitySettingsListLoaded(vehicleActivitySettings: VehicleActivitySettings?) {
        onVehicleActivitySettingsLoaded(vehicleActivitySettings)
    }

    override fun onVehicleSoundSettingsLoaded(vehicleSound: VehicleSound?) {
        onSoundSettingsLoaded(vehicleSound)
    }

    override fun onAssetDeviceMapLoaded(assetDeviceMap: AssetDeviceMap?, isFirstLoad: Boolean) {
        val mojio = assetDeviceMap?.getDevice(mojioId)?.mojio
        val vehicle = assetDeviceMap?.getAssetWithDeviceId(mojioId)?.vehicle?.vehicle

        // The presenter is told only when both the device and its vehicle resolve for mojioId.
        if (mojio != null && vehicle != null) {
            presenter.onVehicleDeviceInfoLoaded(vehicle, mojio)
        }
    }
    // endregion Service Callbacks

    // region Presenter Callbacks
    /**
     * Triggered by UI event
     */
    override fun onSettingToggled(setting: SettingsVehicleNotification, enabled: Boolean) {
        // Starts from an empty Settings, so the request carries only the field set below.
        val newSettings = Settings()

        // TRIP_START is the only mapped setting; any other value logs a warning and triggers no
        // request, progress dialog or analytics.
        when (setting) {
            SettingsVehicleNotification.TRIP_START -> {
                // Tracks the success event before the request is sent; trackRequestAnalytics
                // tracks again on completion, so enabling trip start with a successful update
                // sends notificationOnSuccessEvent twice.
                trackEvent(if (enabled) setting.notificationOnSuccessEvent else setting.notificationOffSuccessEvent)

                newSettings.setEnableTripStartActivity(enabled)

                saveSettings(newSettings, setting, enabled)
            }

            else -> Log.w(TAG, "Don't know how to toggle unmapped setting $setting to $enabled")
        }
    }

    /**
     * The fields must be set before syncData, because the update branch reads settingsToBeSaved
     * and the callbacks read the other two.
     */
    private fun saveSettings(newSettings: Settings, setting: SettingsVehicleNotification?, enabled: Boolean) {
        dialogHelper?.showProgress(R.string.updating)

        settingsToBeSaved = newSettings

        settingNotificationToBeSaved = setting
        enabledStateToBeSaved = enabled

        syncData(REQUEST_CODE_API_UPDATE_ACTIVITY_SETTINGS)
    }
    // endregion Presenter Callbacks

    // region UI Callbacks
    override fun onTripStartClicked() {
        trackEvent(Event.NOTIFICATIONS_CAR_DEVICE_CONFIGURE_NOTIFICATIONS_TRIP_START_TAPPED)

        settingsActivity.onVehicleTripStartNotificationSelected(vehicleId)
    }

    override fun onTripCompleteClicked() {
        trackEvent(Event.NOTIFICATIONS_CAR_DEVICE_CONFIGURE_NOTIFICATIONS_TRIP_COMPLETE_TAPPED)

        settingsActivity.onVehicleTripCompleteNotificationSelected(vehicleId)
    }

    override fun onLowFuelClicked() {
        // Devices that support smart fuel recommendation log a navigation menu event instead of
        // the configure event; both paths open the same screen.
        if (context?.run { isSmartFuelRecommendationSupported(this) } == true) {
            trackEvent(Event.NAVIGATION_MENU_NOTIFICATIONS_FUEL_TAPPED)
        } else {
            trackEvent(Event.NOTIFICATIONS_CAR_DEVICE_CONFIGURE_NOTIFICATIONS_LOW_FUEL_TAPPED)
        }

        settingsActivity.onVehicleLowFuelNotificationSelected(vehicleId)
    }

    override fun onSpeedClicked() {
        trackEvent(Event.NOTIFICATIONS_CAR_DEVICE_CONFIGURE_NOTIFICATIONS_SPEED_LIMIT_TAPPED)

        settingsActivity.onVehicleSpeedNotificationSelected(vehicleId)
    }

    override fun onSeatbeltClicked() {
        trackEvent(Event.NOTIFICATIONS_CAR_DEVICE_CONFIGURE_NOTIFICATIONS_SEATBELT_TAPPED)

        settingsActivity.onVehicleSeatbeltNotificationSelected(vehicleId)
    }

    override fun onDisturbanceClicked() {
        trackEvent(Event.NOTIFICATIONS_CAR_DEVICE_CONFIGURE_NOTIFICATIONS_DISTURBANCES_TAPPED)

        settingsActivity.onVehicleDisturbanceNotificationSelected(vehicleId, mojioId)
    }

    override fun onTowClicked() {
        trackEvent(Event.NOTIFICATIONS_CAR_DEVICE_CONFIGURE_NOTIFICATIONS_TOW_TAPPED)

        settingsActivity.onVehicleTowNotificationSelected(vehicleId)
    }

    override fun onCheckEngineClicked() {
        trackEvent(Event.NOTIFICATIONS_CAR_DEVICE_CONFIGURE_NOTIFICATIONS_CHECK_ENGINE_TAPPED)

        settingsActivity.onVehicleCheckEngineNotificationSelected(vehicleId)
    }

    override fun onLowBatteryClicked() {
        trackEvent(Event.NOTIFICATIONS_CAR_DEVICE_CONFIGURE_NOTIFICATIONS_LOW_BATTERY_TAPPED)

        settingsActivity.onVehicleLowBatteryNotificationSelected(vehicleId)
    }

    override fun onDtcClicked() {
        trackEvent(Event.NOTIFICATIONS_CAR_DEVICE_CONFIGURE_NOTIFICATIONS_DTC_TAPPED)

        settingsActivity.onVehicleDtcNotificationSelected(vehicleId)
    }

    override fun onRecallsClicked() {
        trackEvent(Event.NOTIFICATIONS_CAR_DEVICE_CONFIGURE_NOTIFICATIONS_RECALLS_TAPPED)

        settingsActivity.onVehicleRecallsNotificationSelected(vehicleId)
    }

    override fun onAirFilterClicked() {
        trackEvent(Event.NOTIFICATIONS_CAR_DEVICE_CONFIGURE_NOTIFICATIONS_AIRFILTER_TAPPED)

        settingsActivity.onVehicleAirFilterNotificationSelected(vehicleId)
    }

    override fun onBrakeFluidClicked() {
        trackEvent(Event.NOTIFICATIONS_CAR_DEVICE_CONFIGURE_NOTIFICATIONS_BRAKE_FLUID_TAPPED)

        // Brake fluid and maintenance use the generic selector with an enum value instead of a
        // dedicated method.
        settingsActivity.onVehicleNotificationSelected(vehicleId, SettingsVehicleNotification.BRAKE_FLUID_LEVEL)
    }

    override fun onMaintenanceClicked() {
        trackEvent(Event.NOTIFICATIONS_CAR_DEVICE_CONFIGURE_NOTIFICATIONS_MAINTENANCE_TAPPED)

        settingsActivity.onVehicleNotificationSelected(vehicleId, SettingsVehicleNotification.MAINTENANCE_REMINDER)
    }
    // endregion UI Callbacks

    // region System Callbacks

    override fun onCancelRequest() {
        super.onCancelRequest()

        // restartLoader drops the current settings loader and starts a new one, so
        // onVehicleActivitySettingsListLoaded delivers a fresh value after a cancel.
        LoaderManager.getInstance(this).restartLoader(LOADER_ID_SETTINGS, VehicleActivitySettingsLoaderCallbacks.newArguments(vehicleId), VehicleActivitySettingsLoaderCallbacks.newInstance(requireContext(), this))
    }

    // endregion System Callbacks

    private fun onSoundSettingsLoaded(sound: VehicleSound?) {
        // Stored so that any later updateUi, including one caused by activity settings, passes it
        // on again.
        vehicleSounds = sound

        updateUi()
    }

    private fun onVehicleActivitySettingsLoaded(vehicleActivitySettings: VehicleActivitySettings?) {
        if (vehicleActivitySettings == null) {
            // Missing settings are replaced by saving defaults with no setting and enabled true;
            // on success the update callback refetches, and that result comes back through this
            // method.
            saveSettings(SettingsUtils.createNewDefaultSettings(), null, true)
        } else {
            this.vehicleActivitySettings = vehicleActivitySettings

            presenter.setSettings(this.vehicleActivitySettings)

            updateUi()
        }
    }

    private fun updateUi() {
        // Every UI refresh closes the progress dialog, whichever load caused it.
        dialogHelper?.dismissProgress()

        presenter.setSettings(vehicleActivitySettings)
        presenter.setSoundSettings(vehicleSounds)
    }

    /**
     * Picks one of four events: enabled with success gives notificationOnSuccessEvent, and
     * disabled with failure gives notificationOffFailureEvent.
     */
    private fun trackRequestAnalytics(setting: SettingsVehicleNotification, enabled: Boolean, requestStatus: Boolean) {
        if (enabled) {
            trackEvent(if (requestStatus) setting.notificationOnSuccessEvent else setting.notificationOnFailureEvent)
        } else {
            trackEvent(if (requestStatus) setting.notificationOffSuccessEvent else setting.notificationOffFailureEvent)
        }
    }

    companion object {
        /**
         * Loader IDs only need to be distinct within this fragment's LoaderManager; request codes
         * are a separate set used by syncData, so equal numbers do not clash.
         */
        private const val LOADER_ID_VEHICLE = 0
        private const val LOADER_ID_SETTINGS = 1
        private const val LOADER_ID_VEHICLE_SOUNDS = 2
        private const val LOADER_ID_ASSET_DEVICE_MAP = 3

        private const val REQUEST_CODE_API_GET_SOUND_STORAGE = 0
        private const val REQUEST_CODE_API_GET_ACTIVITY_SETTINGS = 1
        private const val REQUEST_CODE_API_UPDATE_ACTIVITY_SETTINGS = 2

        private const val ARG_VEHICLE_ID = "ARG_VEHICLE_ID"
        private const val ARG_MOJIO_ID = "ARG_MOJIO_ID"

        private val TAG = SettingsVehicleNotificationsListFragment::class.java.simpleName

        /**
         * Builds the fragment with the bundle that onCreate reads.
         */
        fun newInstance(vehicleId: String, mojioId: String?): SettingsVehicleNotificationsListFragment {
            return SettingsVehicleNotificationsListFragment().apply { arguments = newArguments(vehicleId, mojioId) }
        }

        /**
         * mojioId may be null; vehicleId is always written.
         */
        fun newArguments(vehicleId: String, mojioId: String?): Bundle {
            return Bundle().also {
                it.putString(ARG_VEHICLE_ID, vehicleId)
                it.putString(ARG_MOJIO_ID, mojioId)
            }
        }
    }

}
