package io.moj.mobile.android.motion.ui.settings.notifications.vehicle

import android.os.Bundle

/**
 * The disturbance notification screen used when the sensitivity threshold is enabled for the
 * build. It also knows the device (mojioId) whose sensor raises the disturbance.
 */
class SettingsNotificationDisturbanceFragment : SettingsVehicleNotificationFragment() {

    protected var mojioId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mojioId = requireArguments().getString(ARG_MOJIO_ID)
    }

    companion object {
        private const val ARG_MOJIO_ID = "ARG_MOJIO_ID"

        fun newInstance(
            vehicleId: String,
            mojioId: String?,
            setting: SettingsVehicleNotification
        ): SettingsNotificationDisturbanceFragment {
            return SettingsNotificationDisturbanceFragment().also {
                it.arguments = newArguments(vehicleId, setting).apply { putString(ARG_MOJIO_ID, mojioId) }
            }
        }
    }
}
