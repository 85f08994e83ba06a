/*
 * Shows a vehicle's last reported fuel level as a percent text and a progress bar. newArguments
 * puts the vehicle id into the arguments. After the activity is created, a vehicle loader is
 * started with that id, and each load result goes to onVehicleLoaded, which fills both views. The
 * views are bound in onCreateView, which runs before the loader starts.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.overview.fuel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.loader.app.LoaderManager
import io.moj.java.sdk.model.Vehicle
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.loader.VehicleLoaderCallbacks
import io.moj.mobile.android.motion.ui.settings.SettingsFragment
import io.moj.mobile.module.utility.android.validation.SanityUtils
import kotlin.math.roundToInt

/**
 * The fuel level of a vehicle, as last reported, in percent of a full tank.
 */
class SettingsFuelFragment : SettingsFragment(), VehicleLoaderCallbacks.Listener {

    /**
     * Assigned in onCreateView. onVehicleLoaded writes to both, so a load result must not arrive
     * before the view exists.
     */
    private lateinit var fuelLevelText: TextView
    private lateinit var fuelLevelBar: ProgressBar

    override fun getTitleResId(): Int = R.string.vehicle_overview_fuel_title

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_settings_fuel, container, false)
        fuelLevelText = view.findViewById(R.id.txt_fuel_level)
        fuelLevelBar = view.findViewById(R.id.progress_fuel_level)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The id may be null when the arguments lack it, and it is passed to the loader as is.
        LoaderManager.getInstance(this).initLoader(
            LOADER_ID_VEHICLE,
            VehicleLoaderCallbacks.newArguments(arguments?.getString(ARG_VEHICLE_ID)),
            VehicleLoaderCallbacks.newInstance(requireContext(), this)
        )
    }

    override fun onVehicleLoaded(vehicle: Vehicle?) {
        // Null when the vehicle is null or SanityUtils.getValue gives null. Otherwise the level is
        // rounded to the nearest whole number, so 62.4 gives 62 and 47.5 gives 48.
        val percent = SanityUtils.getValue(vehicle?.fuelLevel)?.roundToInt()
        if (percent == null) {
            fuelLevelText.setText(R.string.vehicle_overview_fuel_unknown)
            // Resetting to 0 keeps a value from an earlier load from staying on the bar.
            fuelLevelBar.progress = 0
        } else {
            fuelLevelText.text = getString(R.string.vehicle_overview_fuel_level_format, percent)
            // The bar and the text both show the same rounded percent.
            fuelLevelBar.progress = percent
        }
    }

    companion object {
        private const val ARG_VEHICLE_ID = "ARG_VEHICLE_ID"
        private const val LOADER_ID_VEHICLE = 1

        /**
         * A null id is stored as is.
         */
        fun newArguments(vehicleId: String?): Bundle = Bundle().apply {
            putString(ARG_VEHICLE_ID, vehicleId)
        }
    }
}
