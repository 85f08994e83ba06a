/*
 * Extends the vehicle notification settings screen with a choice between low and smart fuel
 * alerts. onCreateView makes the custom container visible, inflates the fuel type layout into it,
 * and swaps in a fuel-specific presenter that reports both setting changes and fuel type changes
 * to this fragment. When activity settings load, the stored low fuel mode is turned into a
 * NotificationFuelType and preselected. A user choice writes the matching mode back into the
 * settings and starts a sync.
 */
package io.moj.mobile.android.motion.ui.settings.notifications.vehicle.v2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import io.moj.java.sdk.model.stream.Settings
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.model.VehicleActivitySettings
import io.moj.mobile.android.motion.ui.settings.notifications.vehicle.SettingsVehicleNotification
import io.moj.mobile.android.motion.ui.settings.notifications.vehicle.SettingsVehicleNotificationFragment
import io.moj.motion.base.analytics.Event

open class SettingsVehicleSmartFuelNotificationFragment : SettingsVehicleNotificationFragment(), SettingsVehicleSmartFuelNotificationPresenter.OnFuelTypeChangedListener {

    companion object {
        const val ARG_VEHICLE_ID = "ARG_VEHICLE_ID"
        const val ARG_SETTING = "ARG_SETTING"

        fun newArguments(vehicleId: String, setting: SettingsVehicleNotification): Bundle {
            val args = Bundle()
            args.putString(ARG_VEHICLE_ID, vehicleId)
            args.putSerializable(ARG_SETTING, setting)
            return args
        }

        fun newInstance(vehicleId: String, setting: SettingsVehicleNotification): SettingsVehicleSmartFuelNotificationFragment {
            val fragment = SettingsVehicleSmartFuelNotificationFragment()
            fragment.arguments = newArguments(vehicleId, setting)
            return fragment
        }
    }

    override fun getTitleResId(): Int {
        return 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        val layoutStub: FrameLayout = view.findViewById(R.id.container_settings_custom_notification)
        layoutStub.visibility = View.VISIBLE
        layoutInflater.inflate(
                R.layout.item_settings_fuel_type_layout,
                layoutStub)
        // The presenter is built after the fuel layout has been inflated into the stub, so the
        // view it receives already holds the fuel type rows.
        presenter = SettingsVehicleSmartFuelNotificationPresenter(view, setting)
        presenter.setOnSettingsChangedListener(this)
        (presenter as SettingsVehicleSmartFuelNotificationPresenter).setOnFuelTypeChangedListener(this)
        return view
    }

    override fun getScreenSuffix(): String {
        return this.getString(setting.titleResId)
    }

    /**
     * A missing settings object or mode gives a null key, so fromKey preselects SMART_FUEL.
     */
    override fun onVehicleActivitySettingsListLoaded(vehicleActivitySettings: VehicleActivitySettings?) {
        super.onVehicleActivitySettingsListLoaded(vehicleActivitySettings)
        (presenter as SettingsVehicleSmartFuelNotificationPresenter).selectFuelType(NotificationFuelType.fromKey(vehicleActivitySettings?.lowFuelActivityMode?.getKey()))
    }

    override fun onCheckedChanged(fuelType: NotificationFuelType) {
        // The loaded settings object itself is marked for saving and then changed. If it is null,
        // the safe call skips the mode write, but syncData still runs.
        settingsToBeSaved = vehicleActivitySettings

        // Each choice logs its own analytics event before its mode is returned. For example,
        // SMART_FUEL tracks the smart fuel event and stores LowFuelMode.SMART.
        settingsToBeSaved?.lowFuelActivityMode = when (fuelType) {
            NotificationFuelType.LOW_FUEL -> {
                trackEvent(Event.NAVIGATION_MENU_NOTIFICATIONS_LOW_FUEL_TAPPED)
                Settings.LowFuelMode.LOW
            }
            NotificationFuelType.SMART_FUEL -> {
                trackEvent(Event.NAVIGATION_MENU_NOTIFICATIONS_SMART_FUEL_TAPPED)
                Settings.LowFuelMode.SMART
            }
        }

        syncData(1)
    }
}
