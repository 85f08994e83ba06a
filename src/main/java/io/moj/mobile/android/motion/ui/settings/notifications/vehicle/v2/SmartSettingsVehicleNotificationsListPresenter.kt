package io.moj.mobile.android.motion.ui.settings.notifications.vehicle.v2

import android.view.View
import android.widget.TextView
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.settings.notifications.vehicle.SettingsVehicleNotificationsListPresenter
import io.moj.motion.base.helper.FlavourManager
import io.moj.motion.base.helper.isSmartFuelRecommendationSupported

/**
 * The v2 notifications list: on builds with smart fuel recommendations the fuel row leads to the
 * fuel screen, where the low fuel or the smart fuel notification is chosen, so the row is titled
 * for both.
 */
class SmartSettingsVehicleNotificationsListPresenter(
    root: View,
    flavourManager: FlavourManager,
    listener: SettingsVehicleNotificationsListPresenter.OnSettingChangedListener
) {
    init {
        if (root.context.isSmartFuelRecommendationSupported()) {
            root.findViewById<View>(R.id.container_low_fuel)
                .findViewById<TextView>(R.id.txt_title)
                .setText(R.string.settings_notifications_fuel)
        }
        // The row routing stays with the list presenter the base fragment built on this view.
        if (!flavourManager.isRecallEnabled()) {
            root.findViewById<View>(R.id.container_recalls).visibility = View.GONE
        }
    }
}
