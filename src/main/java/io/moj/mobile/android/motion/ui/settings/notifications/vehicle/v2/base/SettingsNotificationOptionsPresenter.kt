/*
 * Extends the base vehicle notification presenter so the custom settings container is shown only
 * while the setting's switch is enabled. The listener passed in is registered once, in init.
 */
package io.moj.mobile.android.motion.ui.settings.notifications.vehicle.v2.base

import android.view.View

import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.settings.notifications.vehicle.SettingsVehicleNotification
import io.moj.mobile.android.motion.ui.settings.notifications.vehicle.SettingsVehicleNotificationPresenter

class SettingsNotificationOptionsPresenter(
    root: View,
    setting: SettingsVehicleNotification,
    listener: SettingsVehicleNotificationPresenter.OnSettingsChangedListener
) : SettingsVehicleNotificationPresenter(root, setting) {

    /**
     * This is the same container the fragment fills with the threshold layout, so this presenter
     * must be built on that fragment's root view.
     */
    private val sensitivityThreshold: View = root.findViewById(R.id.container_settings_custom_notification)

    init {
        setListener(listener)
    }

    override fun setSwitchEnabled(enabled: Boolean) {
        super.setSwitchEnabled(enabled)
        // GONE rather than INVISIBLE, so the hidden options take no layout space.
        sensitivityThreshold.visibility = if (enabled) View.VISIBLE else View.GONE
    }
}
