package io.moj.mobile.android.motion.ui.settings.notifications.vehicle

/**
 * The speed notification screen: the switch and sound of the speed limit notification.
 */
class SettingsNotificationSpeedFragment : SettingsVehicleNotificationFragment() {

    companion object {
        fun newInstance(vehicleId: String, setting: SettingsVehicleNotification): SettingsNotificationSpeedFragment {
            return SettingsNotificationSpeedFragment().also { it.arguments = newArguments(vehicleId, setting) }
        }
    }
}
