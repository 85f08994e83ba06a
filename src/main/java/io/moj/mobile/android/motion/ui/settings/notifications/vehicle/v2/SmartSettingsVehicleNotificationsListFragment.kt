/*
 * Builds the vehicle notification list screen on the v2 layout and handles its low fuel entry. The
 * fragment takes a vehicle id and a nullable mojioId as arguments. onCreateView lets the base
 * class inflate the layout, then resolves FlavourManager from Koin and hands it, the view and this
 * fragment to a presenter. A low fuel tap logs an analytics event and passes the vehicle id to
 * settingsActivity.
 */
package io.moj.mobile.android.motion.ui.settings.notifications.vehicle.v2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.os.bundleOf

import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.callback.GetStorageItemCallback
import io.moj.mobile.android.motion.data.callback.GetVehicleNotificationSettingsCallback
import io.moj.mobile.android.motion.data.callback.UpdateVehicleNotificationSettingsCallback
import io.moj.mobile.android.motion.data.loader.VehicleActivitySettingsLoaderCallbacks
import io.moj.mobile.android.motion.data.loader.VehicleLoaderCallbacks
import io.moj.mobile.android.motion.data.loader.VehicleSoundSettingsLoaderCallbacks
import io.moj.mobile.android.motion.data.model.VehicleSound
import io.moj.mobile.android.motion.ui.settings.notifications.vehicle.SettingsVehicleNotificationsListFragment
import io.moj.motion.base.analytics.Event
import io.moj.motion.base.helper.FlavourManager

import org.koin.android.ext.android.getKoin

class SmartSettingsVehicleNotificationsListFragment : SettingsVehicleNotificationsListFragment(),
        GetVehicleNotificationSettingsCallback.Listener,
        UpdateVehicleNotificationSettingsCallback.Listener,
        GetStorageItemCallback.Listener<VehicleSound>,
        VehicleLoaderCallbacks.Listener,
        VehicleActivitySettingsLoaderCallbacks.Listener,
        VehicleSoundSettingsLoaderCallbacks.Listener {

    companion object {
        private val TAG = SmartSettingsVehicleNotificationsListFragment::class.java.simpleName

        private val ARG_VEHICLE_ID = "ARG_VEHICLE_ID"
        private val ARG_MOJIO_ID = "ARG_MOJIO_ID"

        /**
         * bundleOf stores a null mojioId under its key, so the key is present even when there is
         * no value.
         */
        fun newArguments(vehicleId: String, mojioId: String?): Bundle = bundleOf(
                ARG_VEHICLE_ID to vehicleId,
                ARG_MOJIO_ID to mojioId
        )

        fun newInstance(vehicleId: String, mojioId: String?): SmartSettingsVehicleNotificationsListFragment {
            return SmartSettingsVehicleNotificationsListFragment().also {
                it.arguments =  newArguments(vehicleId, mojioId)
            }
        }
    }

    /**
     * This is assigned only in onCreateView, so reading it before the view exists throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var presenter: SmartSettingsVehicleNotificationsListPresenter

    override val layoutResource: Int get() = R.layout.fragment_settings_vehicle_notifications_list_v2

    override fun getTitleResId(): Int = R.string.settings_notifications_title

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view =  super.onCreateView(inflater, container, savedInstanceState)
        // FlavourManager is resolved from the Koin container here, so a missing definition fails
        // when the view is created.
        val flavourManager = getKoin().get<FlavourManager>()
        presenter = SmartSettingsVehicleNotificationsListPresenter(view, flavourManager, this)
        return view
    }

    /**
     * The event is logged before the host activity is told, and vehicleId comes from the base
     * fragment.
     */
    override fun onLowFuelClicked() {
        trackEvent(Event.NOTIFICATIONS_CAR_DEVICE_CONFIGURE_NOTIFICATIONS_LOW_FUEL_TAPPED)
        settingsActivity.onVehicleLowFuelNotificationSelected(vehicleId)
    }
}
