/*
 * Shows and edits one vehicle's setting for one notification kind, both read from the fragment
 * arguments in onCreate. Three loaders feed the vehicle name, the stored activity settings and the
 * per-vehicle sound map, while syncData refreshes settings and sounds from the network. The
 * presenter built in onCreateView reports user actions back. A toggle builds a Settings object
 * holding only the matching flags and sends it, and a sound pick plays a preview and then writes
 * the whole vehicle sound map to user storage as JSON. Pending values wait in fields between the
 * user action and the request, and the result callbacks clear progress or restore the presenter.
 */
package io.moj.mobile.android.motion.ui.settings.notifications.vehicle

import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.loader.app.LoaderManager
import com.google.gson.Gson
import io.moj.java.sdk.Resource
import io.moj.java.sdk.model.Vehicle
import io.moj.java.sdk.model.response.MessageResponse
import io.moj.java.sdk.model.stream.Settings
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.data.callback.GetVehicleNotificationSettingsCallback
import io.moj.mobile.android.motion.data.callback.GetVehicleSoundSettingsCallback
import io.moj.mobile.android.motion.data.callback.SoundVehicleStorageUpdateDataPersistingCallback
import io.moj.mobile.android.motion.data.callback.UpdateStorageCallback
import io.moj.mobile.android.motion.data.callback.UpdateVehicleNotificationSettingsCallback
import io.moj.mobile.android.motion.data.callback.VehicleActivitySettingsDataPersistingCallback
import io.moj.mobile.android.motion.data.loader.VehicleActivitySettingsLoaderCallbacks
import io.moj.mobile.android.motion.data.loader.VehicleLoaderCallbacks
import io.moj.mobile.android.motion.data.loader.VehiclesSoundSettingsLoaderCallbacks
import io.moj.mobile.android.motion.data.model.SoundSetting
import io.moj.mobile.android.motion.data.model.Storage
import io.moj.mobile.android.motion.data.model.VehicleActivitySettings
import io.moj.mobile.android.motion.data.model.VehicleSound
import io.moj.mobile.android.motion.ui.settings.SettingsFragment
import io.moj.mobile.android.motion.ui.shared.NotificationSound
import io.moj.mobile.android.motion.util.VehicleUtils
import io.moj.mobile.android.motion.util.extension.getApp
import io.moj.mobile.android.motion.util.extension.getContextSafely
import io.moj.motion.base.extention.getDefaultString
import io.moj.motion.base.core.EditTextDialogFragment
import io.moj.motion.base.preferences.Preference
import org.koin.android.ext.android.getKoin
import retrofit2.Call
import retrofit2.Response

/**
 * Declared open so subclasses can change layoutResource and trackRequestAnalytics. Every request
 * and loader result reaches this class through the listener interfaces it implements, because each
 * callback is created with this as its listener.
 */
open class SettingsVehicleNotificationFragment : SettingsFragment(), GetVehicleNotificationSettingsCallback.Listener, UpdateVehicleNotificationSettingsCallback.Listener, GetVehicleSoundSettingsCallback.Listener, UpdateStorageCallback.Listener, VehicleLoaderCallbacks.Listener, VehicleActivitySettingsLoaderCallbacks.Listener, VehiclesSoundSettingsLoaderCallbacks.Listener, SettingsVehicleNotificationPresenter.OnSettingsChangedListener {

    /**
     * Assigned in onCreate from the arguments; reading vehicleId or setting before then throws,
     * since both are lateinit.
     */
    protected lateinit var vehicleId: String
    protected lateinit var setting: SettingsVehicleNotification
    private var titleResId: Int = 0
    /**
     * Created in onCreateView, so loader results and update errors that call the presenter need
     * the view to exist first.
     */
    protected lateinit var presenter: SettingsVehicleNotificationPresenter

    /**
     * Preview player for the sound picker. It is released in onPause and before each new preview,
     * so no more than one exists at a time.
     */
    private var player: MediaPlayer? = null
    /**
     * Built fresh by onToggle and read by the update-settings branch of syncData; while it is
     * null, that branch sends nothing.
     */
    protected var settingsToBeSaved: Settings? = null
    /**
     * Last sound the user picked; null or DEFAULT is stored as "use default".
     */
    private var soundSettingToBeSaved: NotificationSound? = null
    /**
     * Sound settings for all vehicles, keyed by vehicle id. The whole map is written back on each
     * sound update, so the entries of other vehicles are kept.
     */
    private var vehicleSoundMap: MutableMap<String, VehicleSound>? = null
    /**
     * Toggle state of the pending update, used to pick the on or off analytics event once the
     * result arrives.
     */
    private var enabledStateToBeSaved: Boolean = false

    /**
     * Last settings delivered by the loader; a failed update resets the presenter to these.
     */
    protected var vehicleActivitySettings: VehicleActivitySettings? = null

    /**
     * Bound to the main looper, so posted work runs on the UI thread.
     */
    protected var handler: Handler = Handler(Looper.getMainLooper())

    /**
     * Returns null when the fragment has no context; otherwise it returns the localized title of
     * this notification kind.
     */
    override fun getScreenSuffix(): String? {
        return context?.let { it.getDefaultString(setting.titleResId) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Throws if the argument is missing; newArguments always puts both keys.
        vehicleId = requireArguments().getString(ARG_VEHICLE_ID)!!
        // The cast throws if the stored value is not a SettingsVehicleNotification.
        setting = requireArguments().getSerializable(ARG_SETTING) as SettingsVehicleNotification
    }

    /**
     * Any layout a subclass supplies must still contain container_settings_custom_notification, or
     * the visibility call in onCreateView fails.
     */
    open val layoutResource: Int
        get() = R.layout.fragment_settings_notification_detailed

    override fun getTitleResId(): Int {
        return titleResId
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = inflater.inflate(layoutResource, container, false)

        // The custom notification section is always hidden on this screen.
        val container = layout.findViewById<View>(R.id.container_settings_custom_notification)
        container.visibility = View.GONE

        // The listener routes toggles to onToggle and sound picks to onCheckedChanged.
        presenter = SettingsVehicleNotificationPresenter(layout, setting)
        presenter.setOnSettingsChangedListener(this)

        subtitle = getString(setting.titleResId)

        return layout
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Vehicle and settings loaders are keyed by vehicleId. The sounds loader gets Bundle.EMPTY
        // because it loads the map for all vehicles. initLoader reuses an existing loader with the
        // same id instead of starting a new one.
        val loaderManager = LoaderManager.getInstance(this)
        loaderManager.initLoader(LOADER_ID_VEHICLE, VehicleLoaderCallbacks.newArguments(vehicleId), VehicleLoaderCallbacks.newInstance(requireContext(), this))
        loaderManager.initLoader(LOADER_ID_SETTINGS, VehicleActivitySettingsLoaderCallbacks.newArguments(vehicleId), VehicleActivitySettingsLoaderCallbacks.newInstance(requireContext(), this))
        loaderManager.initLoader(LOADER_ID_VEHICLE_SOUNDS, Bundle.EMPTY, VehiclesSoundSettingsLoaderCallbacks.newInstance(requireContext(), this))

        // Both requests are sent at once, and neither waits on the other's response.
        syncData(REQUEST_CODE_API_GET_VEHICLE_SOUND_SETTINGS)
        syncData(REQUEST_CODE_API_GET_NOTIFICATION_SETTINGS)
    }

    /**
     * Stops the preview when the screen pauses. Setting player to null keeps later calls from
     * touching a released player.
     */
    override fun onPause() {
        super.onPause()
        player?.stop()
        player?.release()
        player = null
    }

    /**
     * Dispatches on request code; codes not handled here go to SettingsFragment.
     */
    override fun syncData(requestCode: Int) {
        when (requestCode) {
            REQUEST_CODE_API_GET_NOTIFICATION_SETTINGS -> {
                // Returns without a request when the fragment has no context or app.
                val appContext = getContextSafely()?.getApp() ?: return
                // The response passes through a persisting wrapper for this vehicle before
                // reaching GetVehicleNotificationSettingsCallback. If sfApi is null, nothing is
                // sent.
                getKoin().get<MojioClient>().sfApi?.getVehicleActivitySettings(vehicleId)?.enqueue(
                    VehicleActivitySettingsDataPersistingCallback.wrap(appContext, vehicleId, GetVehicleNotificationSettingsCallback(this, requestCode, false))
                        .withDelete(VehicleActivitySettings::class.java)
                    )
            }
            REQUEST_CODE_API_UPDATE_NOTIFICATION_SETTINGS -> {
                // Returns before showing progress, so a call with no pending settings leaves no
                // spinner.
                val settingsToBeSaved = settingsToBeSaved?.let { it } ?: return
                dialogHelper?.showProgress(R.string.updating)

                // The outcome arrives in onApiUpdateVehicleNotificationSettingsSuccess or Error.
                getKoin().get<MojioClient>().sfApi?.updateVehicleActivitySettings(vehicleId, settingsToBeSaved)?.enqueue(
                    UpdateVehicleNotificationSettingsCallback(this, requestCode, true)
                )
            }
            REQUEST_CODE_API_GET_VEHICLE_SOUND_SETTINGS -> {
                // Sent only when a primary user id is stored. It reads the same storage key that
                // the sound update branch writes, and the result reaches
                // onApiGetVehicleSoundSettingsSuccess.
                Preference.PRIMARY_USER.getValue(requireContext())?.let {
                    getKoin().get<MojioClient>().v1Api?.getStorageValue(Resource.USER.path, it, "Motion.Sound.Vehicles")?.enqueue(
                        SoundVehicleStorageUpdateDataPersistingCallback(requireContext(), "Motion.Sound.Vehicles", GetVehicleSoundSettingsCallback(this, requestCode, false))
                            .withDelete(Storage::class.java)
                        )
                }
            }
            REQUEST_CODE_API_UPDATE_VEHICLE_SOUND_SETTINGS -> {
                // The progress is dismissed by onUpdateStorageSuccess or onUpdateStorageError.
                dialogHelper?.showProgress(R.string.updating)

                // Merge the chosen sound into this vehicle's entry and store the whole map
                val vehicleSound = vehicleSoundMap?.get(vehicleId) ?: VehicleSound.newDefault()
                // The SoundSetting taken from the map is edited in place; a new default is used
                // when this kind has no entry yet.
                val soundSetting = getSettingsSpecificSound(setting, vehicleSound) ?: SoundSetting.newDefault()

                // Example: picking NO_SOUND gives useDefault false and notificationSound NO_SOUND.
                // Picking DEFAULT, or having no pick, only sets useDefault true and leaves
                // notificationSound as it was.
                soundSettingToBeSaved.let { sound ->
                    if (sound != null && sound != NotificationSound.DEFAULT) {
                        soundSetting.apply {
                            useDefault = false
                            notificationSound = sound
                        }
                    } else {
                        soundSetting.useDefault = true
                    }
                }

                // The write-back is needed when vehicleSound or soundSetting was newly created
                // above, since only then is it not already in the map.
                setSettingsSpecificSound(vehicleSound, setting, soundSetting)

                // The local shadows the field. When the field is null, the new map is sent but not
                // stored back in the field.
                val vehicleSoundMap = (vehicleSoundMap ?: HashMap()).apply { put(vehicleId, vehicleSound) }

                // Serializes the full map, so the stored value replaces the sounds of every
                // vehicle at once.
                val data = getKoin().get<Gson>().toJson(vehicleSoundMap)

                Preference.PRIMARY_USER.getValue(requireContext())?.let {
                    getKoin().get<MojioClient>().v1Api?.updateStorage(Resource.USER.path, it, "Motion.Sound.Vehicles", data)?.enqueue(
                        SoundVehicleStorageUpdateDataPersistingCallback(requireContext(), "Motion.Sound.Vehicles", UpdateStorageCallback(this, requestCode, true))
                            .withDelete(Storage::class.java)
                        )
                }
            }
            else -> super.syncData(requestCode)
        }
    }

    /**
     * Re-fetches the settings after a successful update. The progress shown for the update is
     * dismissed when that GET completes.
     */
    override fun onApiUpdateVehicleNotificationSettingsSuccess(responseData: MessageResponse?) {
        syncData(REQUEST_CODE_API_GET_NOTIFICATION_SETTINGS)

        // REQUEST_CODE_ON and REQUEST_CODE_OFF only pick the analytics event here; they are not
        // syncData codes.
        trackRequestAnalytics(if (!enabledStateToBeSaved) REQUEST_CODE_OFF else REQUEST_CODE_ON, true)
    }

    override fun onApiUpdateVehicleNotificationSettingsError(call: Call<MessageResponse>?, response: Response<MessageResponse>?) {
        dialogHelper?.dismissProgress()
        // Resets the toggle to the last loaded settings, so the screen no longer shows the
        // rejected change.
        presenter.setSettings(vehicleActivitySettings)

        trackRequestAnalytics(if (!enabledStateToBeSaved) REQUEST_CODE_OFF else REQUEST_CODE_ON, false)
    }

    /**
     * The response body is not used here; this handler only closes the edit dialog and the
     * progress.
     */
    override fun onApiGetVehicleNotificationSettingsSuccess(responseData: Settings?) {
        dialogHelper?.dismiss(EditTextDialogFragment.TAG)
        dialogHelper?.dismissProgress()
    }

    override fun onApiGetVehicleNotificationSettingsError(call: Call<Settings>?, response: Response<Settings>?) {
        dialogHelper?.dismiss(EditTextDialogFragment.TAG)
        dialogHelper?.dismissProgress()
    }

    /**
     * Replaces the map with the server copy. If that copy is null, the next sound update starts a
     * new map.
     */
    override fun onApiGetVehicleSoundSettingsSuccess(value: MutableMap<String, VehicleSound>?) {
        vehicleSoundMap = value
    }

    /**
     * Errors keep whatever map is already held.
     */
    override fun onApiGetVehicleSoundSettingsError(call: Call<String>?, response: Response<String>?) {
    }

    override fun onUpdateStorageSuccess(value: String?, requestCode: Int) {
        dialogHelper?.dismissProgress()
    }

    override fun onUpdateStorageError(call: Call<String>, response: Response<String>?, requestCode: Int) {
        dialogHelper?.dismissProgress()
    }

    override fun onVehicleLoaded(vehicle: Vehicle?) {
        setTitle(VehicleUtils.normalizeVehicleName(requireContext(), vehicle))
    }

    override fun onVehicleActivitySettingsListLoaded(settings: VehicleActivitySettings?) {
        // Kept so that a failed update can restore the presenter.
        vehicleActivitySettings = settings
        presenter.setSettings(settings)
    }

    override fun onVehiclesSoundSettingsLoaded(vehiclesSound: MutableMap<String, VehicleSound>?) {
        // Copies into a HashMap so the later put does not change the loader's map, and turns null
        // into an empty map. Only this vehicle's entry, possibly null, goes to the presenter.
        vehicleSoundMap = if (vehiclesSound == null) HashMap() else HashMap(vehiclesSound)
        onSoundSettingsLoaded(vehiclesSound?.get(vehicleId))
    }

    /**
     * Each toggle creates a new Settings object, sets only the fields for this kind and leaves
     * every other field at its Settings default.
     */
    override fun onToggle(isEnabled: Boolean) {
        trackEvent(if (isEnabled) setting.notificationOnEvent else setting.notificationOffEvent)

        settingsToBeSaved = Settings()
        when(setting) {
            SettingsVehicleNotification.TRIP_START -> {
                settingsToBeSaved!!.enableTripStartActivity = isEnabled
            }
            SettingsVehicleNotification.TRIP_COMPLETE -> {
                settingsToBeSaved!!.enableTripCompletedActivity = isEnabled
            }
            SettingsVehicleNotification.LOW_FUEL -> {
                settingsToBeSaved!!.enableLowFuelActivity = isEnabled
            }
            SettingsVehicleNotification.SPEED_LIMIT -> {
                settingsToBeSaved!!.enableSpeedActivity = isEnabled
            }
            // One seatbelt toggle sets all six seatbelt flags to the same value.
            SettingsVehicleNotification.SEATBELTS -> {
                settingsToBeSaved!!.apply {
                    enableSeatbeltEngagedActivity = isEnabled
                    enableSeatbeltDisengagedActivity = isEnabled
                    enableDriverSeatbeltEngagedActivity = isEnabled
                    enableDriverSeatbeltDisengagedActivity = isEnabled
                    enablePassengerSeatbeltEngagedActivity = isEnabled
                    enablePassengerSeatbeltDisengagedActivity = isEnabled
                }
            }
            SettingsVehicleNotification.DISTURBANCE -> {
                settingsToBeSaved!!.enableDisturbanceActivity = isEnabled
            }
            SettingsVehicleNotification.TOWING -> {
                settingsToBeSaved!!.enableTowActivity = isEnabled
            }
            SettingsVehicleNotification.BRAKE_FLUID_LEVEL -> {
                settingsToBeSaved!!.enableLowBrakeFluidWarningActivity = isEnabled
            }
            SettingsVehicleNotification.MAINTENANCE_REMINDER -> {
                settingsToBeSaved!!.enableMaintenanceReminderActivity = isEnabled
            }
            SettingsVehicleNotification.CHECK_ENGINE -> {
                settingsToBeSaved!!.enableCheckEngineActivity = isEnabled
            }
            SettingsVehicleNotification.LOW_BATTERY -> {
                settingsToBeSaved!!.enableLowBatteryActivity = isEnabled
            }
            SettingsVehicleNotification.DTC -> {
                settingsToBeSaved!!.enableDtcActivity = isEnabled
            }
            SettingsVehicleNotification.RECALLS -> {
                settingsToBeSaved!!.enableRecallActivity = isEnabled
            }
            SettingsVehicleNotification.AIR_FILTER -> {
                settingsToBeSaved!!.enableAirFilterMaintenanceActivity = isEnabled
            }
            // SMART_FUEL sets the same flag as LOW_FUEL, so either toggle changes the other on the
            // server.
            SettingsVehicleNotification.SMART_FUEL -> {
                settingsToBeSaved!!.enableLowFuelActivity = isEnabled
            }
        }

        // Recorded before the request so the result callbacks can report on or off.
        enabledStateToBeSaved = isEnabled
        syncData(REQUEST_CODE_API_UPDATE_NOTIFICATION_SETTINGS)
    }

    /**
     * Every pick stops the previous preview first, so two sounds never overlap.
     */
    override fun onCheckedChanged(notificationSound: NotificationSound) {
        player?.stop()
        player?.release()
        player = null

        when(notificationSound) {
            NotificationSound.DEFAULT -> {
                // Plays the system default notification sound. MediaPlayer.create returns null on
                // failure, and the player?.start() below then does nothing.
                player = MediaPlayer.create(context, android.provider.Settings.System.DEFAULT_NOTIFICATION_URI)
            }
            // Nothing plays and player stays null.
            NotificationSound.NO_SOUND -> {}
            else -> {
                player = MediaPlayer.create(context, notificationSound.soundResId)
            }
        }

        player?.start()

        // Each pick is saved at once, with no confirm step.
        soundSettingToBeSaved = notificationSound
        syncData(REQUEST_CODE_API_UPDATE_VEHICLE_SOUND_SETTINGS)
    }

    /**
     * Restarting the settings loader reloads the stored settings into the presenter, dropping
     * toggle state that was never saved.
     */
    override fun onCancelRequest() {
        super.onCancelRequest()

        val loaderManager = LoaderManager.getInstance(this)
        loaderManager.restartLoader(LOADER_ID_SETTINGS, VehicleActivitySettingsLoaderCallbacks.newArguments(vehicleId), VehicleActivitySettingsLoaderCallbacks.newInstance(requireContext(), this))
    }

    /**
     * Request codes other than ON and OFF are ignored. Subclasses can override this to report
     * other events.
     */
    protected open fun trackRequestAnalytics(requestCode: Int, isSuccessful: Boolean) {
        when(requestCode) {
            REQUEST_CODE_ON -> {
                trackEvent(if (isSuccessful) setting.notificationOnSuccessEvent else setting.notificationOnFailureEvent)
            }
            REQUEST_CODE_OFF -> {
                trackEvent(if (isSuccessful) setting.notificationOffSuccessEvent else setting.notificationOffFailureEvent)
            }
        }
    }

    private fun onSoundSettingsLoaded(vehicleSound: VehicleSound?) {
        // The progress dismissal is posted rather than called, so it runs after the current
        // callback returns.
        handler.post(SettingsFragment.DismissProgressRunnable(this))
        presenter.setSound(vehicleSound)
    }

    /**
     * Mirror of getSettingsSpecificSound: it writes into the slot that getSettingsSpecificSound
     * reads for each kind.
     */
    private fun setSettingsSpecificSound(vehicleSound: VehicleSound, setting: SettingsVehicleNotification, notificationSound: SoundSetting) {
        when (setting) {
            SettingsVehicleNotification.TRIP_START -> {
                vehicleSound.tripStart = notificationSound
            }
            SettingsVehicleNotification.TRIP_COMPLETE -> {
                vehicleSound.tripComplete = notificationSound
            }
            SettingsVehicleNotification.LOW_FUEL -> {
                vehicleSound.lowFuel = notificationSound
            }
            SettingsVehicleNotification.SPEED_LIMIT -> {
                vehicleSound.speed = notificationSound
            }
            SettingsVehicleNotification.SEATBELTS -> {
                vehicleSound.seatbelt = notificationSound
            }
            SettingsVehicleNotification.DISTURBANCE -> {
                vehicleSound.disturbance = notificationSound
            }
            SettingsVehicleNotification.TOWING -> {
                vehicleSound.towing = notificationSound
            }
            SettingsVehicleNotification.BRAKE_FLUID_LEVEL -> {
                vehicleSound.brakeFluidLevel = notificationSound
            }
            SettingsVehicleNotification.MAINTENANCE_REMINDER -> {
                vehicleSound.maintenanceReminder = notificationSound
            }
            SettingsVehicleNotification.CHECK_ENGINE -> {
                vehicleSound.checkEngine = notificationSound
            }
            SettingsVehicleNotification.LOW_BATTERY -> {
                vehicleSound.lowBattery = notificationSound
            }
            SettingsVehicleNotification.DTC -> {
                vehicleSound.dtc = notificationSound
            }
            SettingsVehicleNotification.RECALLS -> {
                vehicleSound.recalls = notificationSound
            }
            SettingsVehicleNotification.AIR_FILTER -> {
                vehicleSound.airFilter = notificationSound
            }
            SettingsVehicleNotification.SMART_FUEL -> {
                // SMART_FUEL shares the lowFuel slot with LOW_FUEL, so picking a sound for one
                // changes both.
                vehicleSound.lowFuel = notificationSound
            }
        }
    }

    companion object {

        /**
         * Argument keys read in onCreate and written by newArguments.
         */
        const val ARG_VEHICLE_ID = "ARG_VEHICLE_ID"
        const val ARG_SETTING = "ARG_SETTING"

        /**
         * Loader ids only need to be unique within this fragment's LoaderManager.
         */
        private const val LOADER_ID_VEHICLE = 0
        private const val LOADER_ID_SETTINGS = 1
        private const val LOADER_ID_VEHICLE_SOUNDS = 2

        /**
         * syncData request codes 0 to 3. REQUEST_CODE_ON and OFF reuse the values 0 and 1 but are
         * only passed to trackRequestAnalytics.
         */
        private const val REQUEST_CODE_API_GET_NOTIFICATION_SETTINGS = 0
        const val REQUEST_CODE_API_UPDATE_NOTIFICATION_SETTINGS = 1
        private const val REQUEST_CODE_API_GET_VEHICLE_SOUND_SETTINGS = 2
        private const val REQUEST_CODE_API_UPDATE_VEHICLE_SOUND_SETTINGS = 3

        const val REQUEST_CODE_ON = 0
        const val REQUEST_CODE_OFF = 1

        /**
         * Puts both keys that onCreate requires.
         */
        fun newArguments(vehicleId: String, setting: SettingsVehicleNotification): Bundle =
                Bundle().also {
                    it.putString(ARG_VEHICLE_ID, vehicleId)
                    it.putSerializable(ARG_SETTING, setting)
                }

        /**
         * Builds the fragment with its arguments already set, so onCreate can read them.
         */
        fun newInstance(vehicleId: String, setting: SettingsVehicleNotification): SettingsVehicleNotificationFragment {
            return SettingsVehicleNotificationFragment().also { it.arguments = newArguments(vehicleId, setting) }
        }

        /**
         * Returns null when either argument is null or when the matching slot has no value.
         * Callers such as the sound update branch fall back to SoundSetting.newDefault.
         */
        fun getSettingsSpecificSound(setting: SettingsVehicleNotification?, vehicleSound: VehicleSound?): SoundSetting? {
            if (setting == null || vehicleSound == null) {
                return null
            }

            return when (setting) {
                SettingsVehicleNotification.TRIP_START -> {
                    vehicleSound.tripStart
                }
                SettingsVehicleNotification.TRIP_COMPLETE -> {
                    vehicleSound.tripComplete
                }
                SettingsVehicleNotification.LOW_FUEL -> {
                    vehicleSound.lowFuel
                }
                SettingsVehicleNotification.SPEED_LIMIT -> {
                    vehicleSound.speed
                }
                SettingsVehicleNotification.SEATBELTS -> {
                    vehicleSound.seatbelt
                }
                SettingsVehicleNotification.DISTURBANCE -> {
                    vehicleSound.disturbance
                }
                SettingsVehicleNotification.TOWING -> {
                    vehicleSound.towing
                }
                SettingsVehicleNotification.BRAKE_FLUID_LEVEL -> {
                    vehicleSound.brakeFluidLevel
                }
                SettingsVehicleNotification.MAINTENANCE_REMINDER -> {
                    vehicleSound.maintenanceReminder
                }
                SettingsVehicleNotification.CHECK_ENGINE -> {
                    vehicleSound.checkEngine
                }
                SettingsVehicleNotification.LOW_BATTERY -> {
                    vehicleSound.lowBattery
                }
                SettingsVehicleNotification.DTC -> {
                    vehicleSound.dtc
                }
                SettingsVehicleNotification.RECALLS -> {
                    vehicleSound.recalls
                }
                SettingsVehicleNotification.AIR_FILTER -> {
                    vehicleSound.airFilter
                }
                SettingsVehicleNotification.SMART_FUEL -> {
                    // SMART_FUEL reads the lowFuel slot, the same as LOW_FUEL.
                    vehicleSound.lowFuel
                }
            }
        }

    }

}
