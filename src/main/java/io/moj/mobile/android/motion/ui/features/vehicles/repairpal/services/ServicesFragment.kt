/*
 * Builds the Services tab: one row for each service the current flavour or configuration supports,
 * in enum order. Each row opens its service's activity for the vehicle in the arguments. When
 * roadside assistance is supported, a loader reads whether its terms were accepted, and the result
 * is used when that row is tapped. The repair shop and gas station rows need the user's last known
 * location and show a toast instead when there is none.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.repairpal.services

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.loader.app.LoaderManager
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.loader.TermsOfServiceStatusLoaderCallbacks
import io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.GasStationsActivityV2
import io.moj.mobile.android.motion.ui.features.vehicles.repairShops.RepairShopsActivity
import io.moj.mobile.android.motion.ui.features.vehicles.tires.TireScanActivity
import io.moj.motion.base.core.BaseFragment
import io.moj.motion.base.helper.FlavourManager
import io.moj.mobile.android.motion.helper.GoogleApiClientHelper
import io.moj.motion.base.helper.supportGasStations
import io.moj.motion.base.helper.supportTireScan
import io.moj.motion.base.helper.supportsRoadsideAssistance
import org.koin.android.ext.android.get

/**
 * The home screen's Services tab: a list of the services the flavour offers for the selected
 * vehicle (roadside assistance, repair shops, gas stations, tire scan). Each row opens its
 * service.
 */
class ServicesFragment : BaseFragment(), TermsOfServiceStatusLoaderCallbacks.Listener {

    /**
     * The arguments are read lazily on first use. vehicleId and vehicleName become empty strings
     * when absent, while vin may stay null.
     */
    private val vin: String? by lazy { requireArguments().getString(ARG_VIN) }
    private val vehicleId: String by lazy { requireArguments().getString(ARG_VEHICLE_ID).orEmpty() }
    private val vehicleName: String by lazy { requireArguments().getString(ARG_VEHICLE_NAME).orEmpty() }

    /**
     * False until the stored roadside terms status says they were accepted.
     */
    private var roadsideAccepted = false

    /**
     * The declaration order is the order the rows appear, because enabledServices filters values()
     * in order.
     */
    private enum class Service(@StringRes val titleRes: Int, @DrawableRes val iconRes: Int) {
        ROADSIDE_ASSISTANCE(R.string.services_roadside_assistance, R.drawable.ic_services_roadside),
        REPAIR_SHOPS(R.string.services_repair_shops, R.drawable.ic_mechanic),
        GAS_STATIONS(R.string.services_gas_stations, R.drawable.ic_services_gas_station),
        TIRE_SCAN(R.string.services_tire_scan, R.drawable.ic_services_tire_scan)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_services, container, false)
        val list = view.findViewById<LinearLayout>(R.id.services_list)
        // The rows are built once per view from the support checks made at that moment.
        enabledServices().forEach { service ->
            val row = inflater.inflate(R.layout.item_services_option, list, false)
            row.findViewById<TextView>(R.id.title).setText(service.titleRes)
            row.findViewById<ImageView>(R.id.icon).setImageResource(service.iconRes)
            row.setOnClickListener { openService(service) }
            list.addView(row)
        }
        return view
    }

    /**
     * The terms loader starts only when the roadside row can exist.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (supportsRoadsideAssistance(requireContext())) {
            LoaderManager.getInstance(this).initLoader(
                LOADER_ID_ROADSIDE_TERMS, Bundle.EMPTY,
                TermsOfServiceStatusLoaderCallbacks.newInstance(
                    requireContext(), this, getString(R.string.roadside_assistance_terms_acceptance_key)
                )
            )
        }
    }

    override fun onTosResult(storageKey: String, accepted: Boolean?) {
        // Only the roadside key is handled. A null result keeps the previous value instead of
        // resetting it to false.
        if (storageKey == context?.getString(R.string.roadside_assistance_terms_acceptance_key) && accepted != null) {
            roadsideAccepted = accepted
        }
    }

    /**
     * Each service has its own check; repair shops come from FlavourManager, the others from the
     * helper functions.
     */
    private fun enabledServices(): List<Service> {
        val context = requireContext()
        val flavourManager = get<FlavourManager>()
        return Service.values().filter {
            when (it) {
                Service.ROADSIDE_ASSISTANCE -> supportsRoadsideAssistance(context)
                Service.REPAIR_SHOPS -> flavourManager.supportsRepairShops()
                Service.GAS_STATIONS -> supportGasStations(context)
                Service.TIRE_SCAN -> supportTireScan(context)
            }
        }
    }

    private fun openService(service: Service) {
        val context = requireContext()
        val intent: Intent = when (service) {
            // Roadside passes the acceptance flag so the activity can ask for the terms when they
            // are not yet accepted.
            Service.ROADSIDE_ASSISTANCE -> newRoadsideIntent(context, vehicleId, vin, roadsideAccepted)
            Service.TIRE_SCAN -> TireScanActivity.newIntent(context, vehicleId, vehicleName)
            Service.REPAIR_SHOPS, Service.GAS_STATIONS -> {
                // Both search around the user; without a known location they cannot open.
                val location = get<GoogleApiClientHelper>().lastUserLocation
                // With no location, a toast is shown and no activity starts.
                if (location == null) {
                    Toast.makeText(context, R.string.services_location_unavailable, Toast.LENGTH_SHORT).show()
                    return
                }
                if (service == Service.REPAIR_SHOPS) {
                    RepairShopsActivity.newIntent(context, vehicleId, location)
                } else {
                    GasStationsActivityV2.newIntent(context, vehicleId, vehicleName, location)
                }
            }
        }
        // Reached only once an intent is built; the location branch returns early when it cannot
        // build one.
        startActivity(intent)
    }

    companion object {
        private const val ARG_VIN = "ARG_VIN"
        private const val ARG_VEHICLE_ID = "ARG_VEHICLE_ID"
        private const val ARG_VEHICLE_NAME = "ARG_VEHICLE_NAME"
        private const val ARG_IMEI = "ARG_IMEI"

        /**
         * Identifies the roadside terms loader within this fragment's LoaderManager.
         */
        private const val LOADER_ID_ROADSIDE_TERMS = 1

        /**
         * [imei] is the device of the vehicle, when one is mapped to it.
         */
        fun newInstance(vin: String?, vehicleId: String, vehicleName: String?, imei: String?): ServicesFragment =
            ServicesFragment().apply {
                // All four values are stored even when null; the lazy readers above turn missing
                // ones into null or empty strings.
                arguments = Bundle().apply {
                    putString(ARG_VIN, vin)
                    putString(ARG_VEHICLE_ID, vehicleId)
                    putString(ARG_VEHICLE_NAME, vehicleName)
                    putString(ARG_IMEI, imei)
                }
            }
    }
}
