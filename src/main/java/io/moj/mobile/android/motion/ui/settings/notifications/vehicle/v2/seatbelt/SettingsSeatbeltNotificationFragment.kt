/*
 * Shows a two-option list, driver and passenger, of seatbelt notification toggles built from the
 * loaded vehicle activity settings. It writes each tapped option back to both the engaged and
 * disengaged flags of that seat. When settings load, the base handler runs first, then prepareData
 * turns four nullable flags into two checked states, and the result goes to the recycler view's
 * adapter. On a tap, saveSelection points settingsToBeSaved at the current settings, finds the
 * seat by its localized title and calls syncData. Options are matched only by title, so
 * prepareData and saveSelection must use the same string resources.
 */
package io.moj.mobile.android.motion.ui.settings.notifications.vehicle.v2.seatbelt

import io.moj.java.sdk.model.stream.Settings
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.model.VehicleActivitySettings
import io.moj.mobile.android.motion.ui.settings.notifications.vehicle.SettingsVehicleNotification
import io.moj.mobile.android.motion.ui.settings.notifications.vehicle.SettingsVehicleNotificationFragment
import io.moj.mobile.android.motion.ui.settings.notifications.vehicle.v2.base.SettingsNotificationOptionsFragment
import io.moj.mobile.android.motion.ui.settings.notifications.vehicle.v2.base.adapter.NotificationOption
import io.moj.mobile.android.motion.ui.settings.notifications.vehicle.v2.base.adapter.NotificationOptionAdapter

/**
 * Create instances with newInstance, which always sets the arguments.
 */
class SettingsSeatbeltNotificationFragment : SettingsNotificationOptionsFragment() {

    /**
     * False here, because driver and passenger are independent toggles and saveSelection handles
     * each seat on its own.
     */
    override val optionSingleSelection: Boolean
        get() = false

    /**
     * The base implementation runs before the list is rebuilt, so anything it sets up is in place
     * when prepareData reads state.
     */
    override fun onVehicleActivitySettingsListLoaded(vehicleActivitySettings: VehicleActivitySettings?) {
        super.onVehicleActivitySettingsListLoaded(vehicleActivitySettings)

        val items = prepareData(vehicleActivitySettings)

        // The unchecked cast throws if the base class installed any other adapter type, so the
        // adapter must be a NotificationOptionAdapter by the time settings load.
        val adapter = recyclerView.adapter as NotificationOptionAdapter
        adapter.setItems(items)
    }

    /**
     * Builds the options in display order, driver first, and marks a seat selected only when both
     * of its flags are true.
     */
    private fun prepareData(vehicleActivitySettings: VehicleActivitySettings?): List<NotificationOption> {
        // Driver
        var driverSelected = false
        // Car Passenger
        var passengerSelected = false
        // With null settings both options stay unchecked and nothing is toggled.
        if (vehicleActivitySettings != null) {
            // A seat's state is read only when all four flags are non-null; a single missing flag
            // sends control to the else branch for both seats.
            if (vehicleActivitySettings.enableDriverSeatbeltEngagedActivity != null &&
                vehicleActivitySettings.enableDriverSeatbeltDisengagedActivity != null &&
                vehicleActivitySettings.enablePassengerSeatbeltEngagedActivity != null &&
                vehicleActivitySettings.enablePassengerSeatbeltDisengagedActivity != null
            ) {
                // For example, engaged true and disengaged false gives false, so one enabled flag
                // alone is not enough to show the seat as checked.
                driverSelected = (vehicleActivitySettings.enableDriverSeatbeltEngagedActivity == true) &&
                        (vehicleActivitySettings.enableDriverSeatbeltDisengagedActivity == true)

                passengerSelected = (vehicleActivitySettings.enablePassengerSeatbeltEngagedActivity == true) &&
                        (vehicleActivitySettings.enablePassengerSeatbeltDisengagedActivity == true)
            } else {
                // Some seatbelt settings are not set yet; turn all on
                onToggle(true)
            }
        }

        val titles = arrayOf(
            NotificationOption(
                getString(R.string.settings_notifications_driver),
                driverSelected
            ),
            NotificationOption(
                getString(R.string.settings_notifications_passenger),
                passengerSelected
            )
        )

        return titles.toList()
    }

    /**
     * Runs per tapped option and saves the settings straight away, so there is no separate confirm
     * step.
     */
    override fun saveSelection(notificationOption: NotificationOption) {

        // get the latest on screen value of settings
        settingsToBeSaved = vehicleActivitySettings as Settings?

        // Update the engaged and disengaged settings of the selected seat
        when (notificationOption.title) {
            // Branch conditions are evaluated at runtime against resource strings. An option whose
            // title matches neither string changes nothing, but syncData still runs.
            getString(R.string.settings_notifications_driver) -> {
                // The safe calls make this a no-op when vehicleActivitySettings is null.
                settingsToBeSaved?.enableDriverSeatbeltEngagedActivity = notificationOption.selected
                settingsToBeSaved?.enableDriverSeatbeltDisengagedActivity = notificationOption.selected
            }

            getString(R.string.settings_notifications_passenger) -> {
                settingsToBeSaved?.enablePassengerSeatbeltEngagedActivity = notificationOption.selected
                settingsToBeSaved?.enablePassengerSeatbeltDisengagedActivity = notificationOption.selected
            }
        }

        syncData(1)

    }

    companion object {
        /**
         * Builds the fragment and always fills its arguments through the shared vehicle
         * notification argument builder.
         */
        fun newInstance(vehicleId: String, setting: SettingsVehicleNotification) =
            SettingsSeatbeltNotificationFragment().also {
                it.arguments = SettingsVehicleNotificationFragment.newArguments(vehicleId, setting)
            }
    }
}
