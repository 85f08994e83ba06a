/*
 * Binds a settings screen of per-vehicle notification rows, where each row container gets a title,
 * an optional switch and an optional subtitle, and sends switch toggles and row taps to an
 * OnSettingChangedListener. Construction styles the section headers, hides rows tied to a
 * non-common feature and shows only one of the low fuel and smart fuel rows.
 * onVehicleDeviceInfoLoaded then re-initializes, with feature hiding turned off, each row whose
 * feature the FlavourManager supports for the given vehicle and device. Switches and subtitles
 * found during initialization go into two maps keyed by setting; setSettings and setSoundSettings
 * read those maps. setSettings should run before setSoundSettings, because subtitles show "off"
 * whenever the row's switch is unchecked.
 */
package io.moj.mobile.android.motion.ui.settings.notifications.vehicle

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.CompoundButton
import android.widget.CompoundButton.OnCheckedChangeListener
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.ViewCompat
import io.moj.java.sdk.model.Mojio
import io.moj.java.sdk.model.Vehicle
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.model.SoundSetting
import io.moj.mobile.android.motion.data.model.VehicleActivitySettings
import io.moj.mobile.android.motion.data.model.VehicleSound
import io.moj.mobile.android.motion.ui.shared.NotificationSound
import io.moj.mobile.android.motion.util.extension.getApp
import io.moj.mobile.module.utility.android.validation.SanityUtils
import io.moj.mobile.module.utility.android.view.SwitchUtils
import io.moj.mobile.module.utility.android.view.ThemeUtils
import io.moj.motion.base.helper.FlavourManager
import io.moj.motion.base.helper.isSmartFuelRecommendationSupported
import io.moj.motion.base.model.Feature
import io.moj.motion.base.util.AccessibilityUtils
import org.koin.android.ext.android.get

/**
 * Registers itself as both the checked-change listener of every row switch and the click listener
 * of every row container, so it tells rows apart through view tags and ids.
 */
class SettingsVehicleNotificationsListPresenter(
    private val root: View,
    flavourManager: FlavourManager,
    private val listener: OnSettingChangedListener
) : OnCheckedChangeListener, View.OnClickListener {
    /**
     * Read from root on every use, so it always matches the view's current context.
     */
    private val context: Context get() = root.context
    /**
     * Filled by initSetting only for rows whose layout has a switch; re-initializing a setting
     * replaces its entry.
     */
    private val switchMap = HashMap<SettingsVehicleNotification, SwitchCompat>()
    private val subtitleMap = HashMap<SettingsVehicleNotification, TextView>()
    /**
     * Theme colour resolved once in init and passed again when onVehicleDeviceInfoLoaded
     * re-initializes rows.
     */
    private val subtitleColor: Int
    private val settingsContainer: View
    /**
     * Rows whose feature is not supported keep the visibility set at construction. Rows that are
     * supported go through initSetting again with hideFeatureSpecific false, so only their
     * showOptionResId resource can still hide them.
     */
    fun onVehicleDeviceInfoLoaded(vehicle: Vehicle?, mojio: Mojio?) {
        for (setting in SettingsVehicleNotification.values()) {
            val flavourHelper = context.getApp().get<FlavourManager>()
            if (flavourHelper.isFeatureSupported(setting.feature, vehicle, mojio)) {
                initSetting(setting, subtitleColor, false)
            }
        }
        // Recalls and towing are hidden again here because the initSetting calls above may have
        // made those containers visible.
        val flavourManager = context.getApp().get<FlavourManager>()
        if (!flavourManager.isRecallEnabled()) {
            root.findViewById<View>(R.id.container_recalls).visibility = View.GONE
        }
        if (!flavourManager.isTowAlertEnabled()) {
            root.findViewById<View>(R.id.container_towing).visibility = View.GONE
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Switch changes that happen before the switch has been laid out, such as state set while
        // the screen is first being bound, are not reported to the listener.
        if (!ViewCompat.isLaidOut(buttonView)) {
            return
        }
        // The tag is set in initSetting, so the toggled switch always maps back to its setting.
        val setting = buttonView.getTag(R.id.tag_setting) as SettingsVehicleNotification
        listener.onSettingToggled(setting, isChecked)
    }

    override fun onClick(v: View) {
        // initSetting stores the row's switch under this tag only when the container has one, and
        // the cast here is non-null, so this handler relies on the tapped row having a switch.
        val sw = v.getTag(R.id.tag_switch) as SwitchCompat
        // A visible switch is toggled as if tapped, which reaches the listener through
        // onCheckedChanged. Rows whose switch was hidden by hideSwitch fall through to the per-row
        // callback below.
        if (sw.visibility == View.VISIBLE) {
            sw.performClick()
            return
        }
        // A container id that is not listed here produces no callback.
        when (v.id) {
            R.id.container_vehicle_disturbance -> listener.onDisturbanceClicked()
            R.id.container_speed_limit -> listener.onSpeedClicked()
            R.id.container_seatbelts -> listener.onSeatbeltClicked()
            R.id.container_towing -> listener.onTowClicked()
            R.id.container_maintenance -> listener.onMaintenanceClicked()
            R.id.container_brake_fluid -> listener.onBrakeFluidClicked()
            R.id.container_trip_start -> listener.onTripStartClicked()
            R.id.container_trip_complete -> listener.onTripCompleteClicked()
            R.id.container_low_fuel -> listener.onLowFuelClicked()
            R.id.container_engine_light -> listener.onCheckEngineClicked()
            R.id.container_dtc -> listener.onDtcClicked()
            R.id.container_low_battery -> listener.onLowBatteryClicked()
            R.id.container_recalls -> listener.onRecallsClicked()
            R.id.container_air_filter -> listener.onAirFilterClicked()
        }
    }

    /**
     * A null settings object turns every switch off. hasSettings short-circuits each condition, so
     * settings!! is only evaluated when settings is non-null. Each key is dereferenced with !!, so
     * every row named here must have had a switch registered by initSetting.
     */
    fun setSettings(settings: VehicleActivitySettings?) {
        val hasSettings = settings != null
        SwitchUtils.setState(
            switchMap[SettingsVehicleNotification.TRIP_START]!!,
            hasSettings && SanityUtils.isTrue(settings!!.enableTripStartActivity),
            this
        )
        SwitchUtils.setState(
            switchMap[SettingsVehicleNotification.TRIP_COMPLETE]!!,
            hasSettings && SanityUtils.isTrue(settings!!.enableTripCompletedActivity),
            this
        )
        // The low fuel flag drives whichever fuel row init kept, using the same smart fuel check
        // as init.
        SwitchUtils.setState(
            switchMap[if (context.isSmartFuelRecommendationSupported()) SettingsVehicleNotification.SMART_FUEL else SettingsVehicleNotification.LOW_FUEL]!!,
            hasSettings && SanityUtils.isTrue(settings!!.enableLowFuelActivity),
            this
        )
        SwitchUtils.setState(
            switchMap[SettingsVehicleNotification.SPEED_LIMIT]!!,
            hasSettings && SanityUtils.isTrue(settings!!.enableSpeedActivity),
            this
        )
        // The seatbelt switch is on only when both the engaged flag and the disengaged flag are
        // true. For example, engaged true with disengaged false shows the switch off.
        SwitchUtils.setState(
            switchMap[SettingsVehicleNotification.SEATBELTS]!!,
            hasSettings && SanityUtils.isTrue(settings!!.enableSeatbeltEngagedActivity) && SanityUtils.isTrue(
                settings.enableSeatbeltDisengagedActivity
            ),
            this
        )
        SwitchUtils.setState(
            switchMap[SettingsVehicleNotification.DISTURBANCE]!!,
            hasSettings && SanityUtils.isTrue(settings!!.enableDisturbanceActivity),
            this
        )
        SwitchUtils.setState(
            switchMap[SettingsVehicleNotification.TOWING]!!,
            hasSettings && SanityUtils.isTrue(settings!!.enableTowActivity),
            this
        )
        SwitchUtils.setState(
            switchMap[SettingsVehicleNotification.BRAKE_FLUID_LEVEL]!!,
            hasSettings && SanityUtils.isTrue(settings!!.enableLowBrakeFluidWarningActivity),
            this
        )
        SwitchUtils.setState(
            switchMap[SettingsVehicleNotification.MAINTENANCE_REMINDER]!!,
            hasSettings && SanityUtils.isTrue(settings!!.enableMaintenanceReminderActivity),
            this
        )
        SwitchUtils.setState(
            switchMap[SettingsVehicleNotification.CHECK_ENGINE]!!,
            hasSettings && SanityUtils.isTrue(settings!!.enableCheckEngineActivity),
            this
        )
        SwitchUtils.setState(
            switchMap[SettingsVehicleNotification.DTC]!!,
            hasSettings && SanityUtils.isTrue(settings!!.enableDtcActivity),
            this
        )
        SwitchUtils.setState(
            switchMap[SettingsVehicleNotification.LOW_BATTERY]!!,
            hasSettings && SanityUtils.isTrue(settings!!.enableLowBatteryActivity),
            this
        )
        SwitchUtils.setState(
            switchMap[SettingsVehicleNotification.RECALLS]!!,
            hasSettings && SanityUtils.isTrue(settings!!.enableRecallActivity),
            this
        )
        SwitchUtils.setState(
            switchMap[SettingsVehicleNotification.AIR_FILTER]!!,
            hasSettings && SanityUtils.isTrue(settings!!.enableAirFilterMaintenanceActivity),
            this
        )
    }

    /**
     * An unchecked switch shows "off". Any other row, including one without a switch, shows the
     * name of its resolved NotificationSound in the subtitle and in its accessibility description.
     */
    private fun setSubtitleText(
        vehicleSound: VehicleSound?,
        soundSetting: SoundSetting?,
        setting: SettingsVehicleNotification
    ) {
        if (switchMap[setting] != null && !switchMap[setting]!!.isChecked) {
            if (subtitleMap[setting] != null) {
                subtitleMap[setting]!!.text = context.getString(R.string.off)
            }
            if (subtitleMap[setting] != null) {
                subtitleMap[setting]!!
                    .contentDescription = AccessibilityUtils.processStringsForContentDescription(
                    context.getString(R.string.accessibility_notifications_sound),
                    context.getString(R.string.off)
                )
            }
            return
        }
        var sound: NotificationSound?
        val settingsSpecificSound =
            SettingsVehicleNotificationFragment.getSettingsSpecificSound(setting, vehicleSound)
        if (settingsSpecificSound != null) {
            // useDefault true gives DEFAULT. useDefault false or null gives the row's own
            // notificationSound, which may be null.
            sound =
                if (settingsSpecificSound.useDefault != null) if (settingsSpecificSound.useDefault!!) NotificationSound.DEFAULT else settingsSpecificSound.notificationSound else settingsSpecificSound.notificationSound
        } else {
            // When the vehicle has no row-specific entry, the row's entry in a fresh default
            // VehicleSound supplies the sound, and DEFAULT is used if that entry or its sound is
            // missing.
            val defaultSound = SettingsVehicleNotificationFragment.getSettingsSpecificSound(
                setting,
                VehicleSound.newDefault()
            )
            sound = if (defaultSound != null) {
                if (defaultSound.notificationSound != null) defaultSound.notificationSound!! else NotificationSound.DEFAULT
            } else {
                NotificationSound.DEFAULT
            }
        }
        // The subtitle text is taken from the matching enum constant's name resource. When sound
        // is null, no constant matches and the subtitle keeps its previous text.
        for (value in NotificationSound.values()) {
            if (value != sound) {
                continue
            }
            if (subtitleMap[setting] != null) {
                subtitleMap[setting]!!.setText(value.nameResId)
            }
            if (subtitleMap[setting] != null) {
                subtitleMap[setting]!!
                    .contentDescription = AccessibilityUtils.processStringsForContentDescription(
                    context.getString(R.string.accessibility_notifications_sound),
                    context.getString(value.nameResId)
                )
            }
            break
        }
    }

    /**
     * A null vehicleSound still updates every row: unchecked rows show "off" and the rest fall
     * back to the default sound lookup.
     */
    fun setSoundSettings(vehicleSound: VehicleSound?) {
        setSubtitleText(vehicleSound, vehicleSound?.tripComplete, SettingsVehicleNotification.TRIP_START)
        setSubtitleText(vehicleSound, vehicleSound?.tripComplete, SettingsVehicleNotification.TRIP_COMPLETE)
        // Uses the same smart fuel check as init, so the subtitle goes to the fuel row that is
        // actually registered.
        setSubtitleText(
            vehicleSound,
            vehicleSound?.lowFuel,
            if (context.isSmartFuelRecommendationSupported()) SettingsVehicleNotification.SMART_FUEL else SettingsVehicleNotification.LOW_FUEL
        )
        setSubtitleText(vehicleSound, vehicleSound?.speed, SettingsVehicleNotification.SPEED_LIMIT)
        setSubtitleText(vehicleSound, vehicleSound?.seatbelt, SettingsVehicleNotification.SEATBELTS)
        setSubtitleText(vehicleSound, vehicleSound?.disturbance, SettingsVehicleNotification.DISTURBANCE)
        setSubtitleText(vehicleSound, vehicleSound?.towing, SettingsVehicleNotification.TOWING)
        setSubtitleText(vehicleSound, vehicleSound?.maintenanceReminder, SettingsVehicleNotification.MAINTENANCE_REMINDER)
        setSubtitleText(vehicleSound, vehicleSound?.brakeFluidLevel, SettingsVehicleNotification.BRAKE_FLUID_LEVEL)
        setSubtitleText(vehicleSound, vehicleSound?.checkEngine, SettingsVehicleNotification.CHECK_ENGINE)
        setSubtitleText(vehicleSound, vehicleSound?.lowBattery, SettingsVehicleNotification.LOW_BATTERY)
        setSubtitleText(vehicleSound, vehicleSound?.dtc, SettingsVehicleNotification.DTC)
        setSubtitleText(vehicleSound, vehicleSound?.recalls, SettingsVehicleNotification.RECALLS)
        setSubtitleText(vehicleSound, vehicleSound?.airFilter, SettingsVehicleNotification.AIR_FILTER)
    }

    /**
     * onSettingToggled reports switch changes made after layout. The click callbacks report taps
     * on rows whose switch is hidden.
     */
    interface OnSettingChangedListener {
        fun onSettingToggled(setting: SettingsVehicleNotification, enabled: Boolean)
        fun onSpeedClicked()
        fun onSeatbeltClicked()
        fun onDisturbanceClicked()
        fun onTowClicked()
        fun onMaintenanceClicked()
        fun onBrakeFluidClicked()
        fun onTripStartClicked()
        fun onTripCompleteClicked()
        fun onLowFuelClicked()
        fun onDtcClicked()
        fun onCheckEngineClicked()
        fun onLowBatteryClicked()
        fun onRecallsClicked()
        fun onAirFilterClicked()
    }

    /**
     * Resolves the subtitle and header colours, styles the status, security and health header
     * titles, and then initializes every row with feature-specific rows hidden.
     */
    init {
        subtitleColor =
            ThemeUtils.getTypedValue(context, R.attr.bodyTextTwoColor).data
        val headerColor =
            ThemeUtils.getTypedValue(context, R.attr.accentTwoColor).data
        settingsContainer =
            root.findViewById(R.id.container_notification_settings)

        // Status header
        val statusHeader =
            root.findViewById<View>(R.id.container_header_status).findViewById<TextView>(
                R.id.txt_title
            )
        statusHeader.setText(R.string.settings_notifications_header_status)
        statusHeader.setTextColor(headerColor)
        statusHeader.setTypeface(Typeface.DEFAULT, Typeface.NORMAL)

        // Security header
        val securityHeader =
            root.findViewById<View>(R.id.container_header_security).findViewById<TextView>(
                R.id.txt_title
            )
        securityHeader.setText(R.string.settings_notifications_header_security)
        securityHeader.setTextColor(headerColor)
        securityHeader.setTypeface(Typeface.DEFAULT, Typeface.NORMAL)

        // Health header
        val healthHeader =
            root.findViewById<View>(R.id.container_header_health).findViewById<TextView>(
                R.id.txt_title
            )
        healthHeader.setText(R.string.settings_notifications_header_health)
        healthHeader.setTextColor(headerColor)
        healthHeader.setTypeface(Typeface.DEFAULT, Typeface.NORMAL)
        // Only one of the low fuel / smart fuel settings is shown
        for (setting in SettingsVehicleNotification.values()) {
            // The smart fuel check is repeated on each pass, and exactly one of the two fuel
            // settings is skipped.
            if (context.isSmartFuelRecommendationSupported()) {
                if (setting == SettingsVehicleNotification.LOW_FUEL) {
                    continue
                }
            } else {
                if (setting == SettingsVehicleNotification.SMART_FUEL) {
                    continue
                }
            }
            initSetting(setting, subtitleColor, true)
        }
        // Runs after the loop so that these flavour switches override the visibility initSetting
        // gave to the recalls and towing rows.
        if (!flavourManager.isRecallEnabled()) {
            root.findViewById<View>(R.id.container_recalls).visibility = View.GONE
        }
        if (!flavourManager.isTowAlertEnabled()) {
            root.findViewById<View>(R.id.container_towing).visibility = View.GONE
        }
    }

    /**
     * Decides the row's visibility, sets its title, and wires the container, switch and subtitle
     * to this presenter. Every row gets its listeners and map entries, even a hidden one, so
     * setSettings can still reach switches of rows that are not shown.
     */
    private fun initSetting(
        setting: SettingsVehicleNotification,
        subtitleColor: Int,
        hideFeatureSpecific: Boolean
    ) {
        val container = root.findViewById<View>(setting.containerId)
        // The identity comparison works because Feature.COMMON is a single shared instance. For
        // example, a non-common setting during construction is hidden, while the same setting
        // re-initialized from onVehicleDeviceInfoLoaded goes on to the resource check below.
        if (setting.feature !== Feature.COMMON && hideFeatureSpecific) {
            setSettingVisibility(container, setting, false)
        } else {
            // A showOptionResId of 0 means there is no boolean resource to check. A non-zero id
            // hides the row when that resource is false.
            if (setting.showOptionResId != 0 && !context.resources.getBoolean(setting.showOptionResId)) {
                setSettingVisibility(container, setting, false)
            } else {
                setSettingVisibility(container, setting, true)
            }
        }
        val title = container.findViewById<TextView>(R.id.txt_title)
        title.setText(setting.titleResId)
        container.isClickable = false
        container.setOnClickListener(this)
        val switchCompat = container.findViewById<SwitchCompat>(R.id.switch_value)
        if (switchCompat != null) {
            switchCompat.setOnCheckedChangeListener(this)
            switchCompat.setTag(R.id.tag_setting, setting)
            container.setTag(R.id.tag_switch, switchCompat)
            switchMap[setting] = switchCompat
            // Hiding the switch sends taps on this row to the listener's per-row callback in
            // onClick instead of toggling the switch.
            if (setting.hideSwitch) {
                switchCompat.visibility = View.GONE
            }
        }
        val subtitle = container.findViewById<TextView>(R.id.txt_subtitle)
        if (subtitle != null) {
            subtitle.visibility = View.VISIBLE
            subtitle.setTextColor(subtitleColor)
            // Tagging the subtitle with its setting mirrors the tag on the switch.
            subtitle.setTag(R.id.tag_setting, setting)
            subtitleMap[setting] = subtitle
        }
    }

    /**
     * Sets the container and its divider to VISIBLE or GONE together. A dividerId of 0 means the
     * row has no separate divider view.
     */
    private fun setSettingVisibility(
        container: View,
        setting: SettingsVehicleNotification,
        isVisisble: Boolean
    ) {
        container.visibility = if (isVisisble) View.VISIBLE else View.GONE
        if (setting.dividerId != 0) {
            val divider = root.findViewById<View>(setting.dividerId)
            divider.visibility = if (isVisisble) View.VISIBLE else View.GONE
        }
    }
}
