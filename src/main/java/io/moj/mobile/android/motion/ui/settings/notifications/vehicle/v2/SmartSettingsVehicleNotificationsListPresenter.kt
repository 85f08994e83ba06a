package io.moj.mobile.android.motion.ui.settings.notifications.vehicle.v2

import android.view.View
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.settings.notifications.vehicle.SettingsVehicleNotificationsListPresenter
import io.moj.motion.base.helper.FlavourManager

/**
 * The v2 notifications list: the list presenter the base fragment built on this view titles and
 * routes the rows (with smart fuel recommendations, the fuel row leads to the fuel screen).
 */
class SmartSettingsVehicleNotificationsListPresenter(
    root: View,
    flavourManager: FlavourManager,
    listener: SettingsVehicleNotificationsListPresenter.OnSettingChangedListener
) {
    init {
        if (!flavourManager.isRecallEnabled()) {
            root.findViewById<View>(R.id.container_recalls).visibility = View.GONE
        }
    }
}
