package io.moj.mobile.android.motion.ui.settings.notifications.vehicle

import android.content.Context
import android.view.View
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.ViewCompat
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.model.VehicleActivitySettings
import io.moj.mobile.android.motion.data.model.VehicleSound
import io.moj.mobile.android.motion.ui.shared.NotificationSound
import io.moj.mobile.module.utility.android.validation.SanityUtils
import io.moj.mobile.module.utility.android.view.SwitchUtils

/**
 * Drives the detail screen of one vehicle notification: the on/off switch and the list of sounds.
 * The sound list is only shown while the notification is on.
 */
open class SettingsVehicleNotificationPresenter(
    protected val root: View,
    protected val setting: SettingsVehicleNotification
) : CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {

    protected val context: Context get() = root.context

    private var listener: OnSettingsChangedListener? = null

    private val switchCompat: SwitchCompat = root.findViewById(R.id.switch_value)
    private val soundsContainer: View = root.findViewById(R.id.container_sounds)
    private val soundsGroup: RadioGroup = root.findViewById(R.id.radio_group_sounds)

    init {
        root.findViewById<TextView>(R.id.txt_title).setText(setting.titleResId)
        switchCompat.setOnCheckedChangeListener(this)

        // One radio button per sound; the sound is kept in the button's tag. A screen may build a
        // second presenter on the same view, which reuses the buttons already there.
        if (soundsGroup.childCount == 0) for (sound in NotificationSound.values()) {
            val button = RadioButton(context)
            button.id = View.generateViewId()
            button.setText(sound.nameResId)
            button.tag = sound
            soundsGroup.addView(button)
        }
        soundsGroup.setOnCheckedChangeListener(this)

        // Hidden until the stored settings arrive. setSwitchEnabled is not called here, since
        // subclass overrides would run before the subclass has set up its views.
        soundsContainer.visibility = View.GONE
    }

    fun setOnSettingsChangedListener(listener: OnSettingsChangedListener?) {
        this.listener = listener
    }

    fun setListener(listener: OnSettingsChangedListener?) {
        setOnSettingsChangedListener(listener)
    }

    /**
     * Null settings turn the switch off.
     */
    open fun setSettings(settings: VehicleActivitySettings?) {
        val enabled = settings != null && isSettingEnabled(settings)
        SwitchUtils.setState(switchCompat, enabled, this)
        setSwitchEnabled(enabled)
    }

    /**
     * Checks the sound stored for this notification. A missing entry, or one that uses the
     * default, checks DEFAULT.
     */
    fun setSound(vehicleSound: VehicleSound?) {
        val soundSetting = SettingsVehicleNotificationFragment.getSettingsSpecificSound(setting, vehicleSound)
        val sound = if (soundSetting == null || soundSetting.useDefault == true) {
            NotificationSound.DEFAULT
        } else {
            soundSetting.notificationSound ?: NotificationSound.DEFAULT
        }

        soundsGroup.setOnCheckedChangeListener(null)
        for (i in 0 until soundsGroup.childCount) {
            val button = soundsGroup.getChildAt(i) as RadioButton
            if (button.tag == sound) {
                soundsGroup.check(button.id)
                break
            }
        }
        soundsGroup.setOnCheckedChangeListener(this)
    }

    /**
     * Shows the sound choice only while the notification is on.
     */
    open fun setSwitchEnabled(enabled: Boolean) {
        soundsContainer.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Changes made before the first layout come from setting up the screen, not from the user.
        if (!ViewCompat.isLaidOut(buttonView)) {
            return
        }
        setSwitchEnabled(isChecked)
        listener?.onToggle(isChecked)
    }

    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        val sound = group.findViewById<RadioButton>(checkedId)?.tag as? NotificationSound ?: return
        listener?.onCheckedChanged(sound)
    }

    /**
     * The same flags onToggle writes: one seatbelt switch stands for the engaged and the
     * disengaged flags, and smart fuel shares the low fuel flag.
     */
    private fun isSettingEnabled(settings: VehicleActivitySettings): Boolean {
        return when (setting) {
            SettingsVehicleNotification.TRIP_START -> SanityUtils.isTrue(settings.enableTripStartActivity)
            SettingsVehicleNotification.TRIP_COMPLETE -> SanityUtils.isTrue(settings.enableTripCompletedActivity)
            SettingsVehicleNotification.LOW_FUEL,
            SettingsVehicleNotification.SMART_FUEL -> SanityUtils.isTrue(settings.enableLowFuelActivity)
            SettingsVehicleNotification.SPEED_LIMIT -> SanityUtils.isTrue(settings.enableSpeedActivity)
            SettingsVehicleNotification.SEATBELTS -> SanityUtils.isTrue(settings.enableSeatbeltEngagedActivity) &&
                    SanityUtils.isTrue(settings.enableSeatbeltDisengagedActivity)
            SettingsVehicleNotification.DISTURBANCE -> SanityUtils.isTrue(settings.enableDisturbanceActivity)
            SettingsVehicleNotification.TOWING -> SanityUtils.isTrue(settings.enableTowActivity)
            SettingsVehicleNotification.BRAKE_FLUID_LEVEL -> SanityUtils.isTrue(settings.enableLowBrakeFluidWarningActivity)
            SettingsVehicleNotification.MAINTENANCE_REMINDER -> SanityUtils.isTrue(settings.enableMaintenanceReminderActivity)
            SettingsVehicleNotification.CHECK_ENGINE -> SanityUtils.isTrue(settings.enableCheckEngineActivity)
            SettingsVehicleNotification.LOW_BATTERY -> SanityUtils.isTrue(settings.enableLowBatteryActivity)
            SettingsVehicleNotification.DTC -> SanityUtils.isTrue(settings.enableDtcActivity)
            SettingsVehicleNotification.RECALLS -> SanityUtils.isTrue(settings.enableRecallActivity)
            SettingsVehicleNotification.AIR_FILTER -> SanityUtils.isTrue(settings.enableAirFilterMaintenanceActivity)
        }
    }

    interface OnSettingsChangedListener {
        fun onToggle(isEnabled: Boolean)
        fun onCheckedChanged(notificationSound: NotificationSound)
    }
}
