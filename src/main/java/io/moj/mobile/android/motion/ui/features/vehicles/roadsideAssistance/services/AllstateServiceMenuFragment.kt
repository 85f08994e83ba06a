/*
 * Shows the roadside service menu. It inflates the layout and adjusts the description and
 * no-benefits message from the credit count of the inherited allstateRequest. It then starts a
 * VehicleMapPresenter on the map view and registers itself as the click listener for five service
 * buttons. When the user arrives through onUserLoaded, a verified phone number is written into
 * allstateRequest with a leading plus. Each button tap builds a new AllstateRequest from that
 * shared one, sets the matching service type and logs an analytics event. It then hands the
 * request to the hosting activity's onServiceSelected.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.roadsideAssistance.services

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.google.android.gms.maps.MapView

import io.moj.java.sdk.model.User
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.features.vehicles.roadsideAssistance.BaseAllstateVehicleImageUserFragment
import io.moj.mobile.android.motion.ui.features.vehicles.roadsideAssistance.RoadsideAssistanceActivity
import io.moj.mobile.android.motion.ui.features.vehicles.roadsideAssistance.location.VehicleMapPresenter
import io.moj.mobile.module.utility.android.mojio.UserUtils
import io.moj.motion.base.analytics.Event
import io.moj.motion.base.core.model.AllstateRequest
import io.moj.motion.base.core.model.enums.AllstateServiceType

class AllstateServiceMenuFragment : BaseAllstateVehicleImageUserFragment(), View.OnClickListener {
    companion object {
        /**
         * Stores the request as a Parcelable under the key ARG_ALLSTATE_REQUEST, so whatever reads
         * it back must use that exact string.
         */
        fun newArguments(allstateRequest: AllstateRequest): Bundle {
            val args = Bundle()
            args.putParcelable("ARG_ALLSTATE_REQUEST", allstateRequest)
            return args
        }

        /**
         * Puts the request in the arguments Bundle rather than a field, so the framework can hand
         * it back when it recreates the fragment.
         */
        fun newInstance(allstateRequest: AllstateRequest): AllstateServiceMenuFragment {
            val instance =  AllstateServiceMenuFragment()
            instance.arguments = newArguments(allstateRequest)
            return instance
        }
    }

    override fun getTitleResId() = R.string.roadside_assistance_title

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_settings_roadside_assistance, container, false)
        // Only zero credits replaces the layout's description: credits 0 swaps in the none text,
        // while credits 2 keeps the default.
        if (allstateRequest.credits == 0) {
            rootView.findViewById<TextView>(R.id.txt_description)
                    .text = getString(R.string.roadside_assistance_help_description_none)
        }

        rootView.findViewById<View>(R.id.container_benefits_help).visibility = View.VISIBLE
        // The message view is looked up as nullable and skipped when the layout lacks it; when
        // present it is visible only at zero credits.
        val msgViewBenefitsMsg: TextView? = rootView.findViewById(R.id.benefits_help_msg)
        if (msgViewBenefitsMsg != null) {
            msgViewBenefitsMsg.visibility = if (allstateRequest.credits == 0) View.VISIBLE else View.GONE
            msgViewBenefitsMsg.text = getString(R.string.roadside_assistance_no_benefits)
        }

        val mapView: MapView = rootView.findViewById(R.id.map_container)
        // Passes the saved state on to the map and registers this fragment as the
        // bitmapLoadedListener.
        mapPresenter = VehicleMapPresenter(mapView, savedInstanceState, bitmapLoadedListener = this)

        rootView.findViewById<View>(R.id.btn_tow_roadside).setOnClickListener(this)
        rootView.findViewById<View>(R.id.btn_lockout_roadside).setOnClickListener(this)
        rootView.findViewById<View>(R.id.btn_fuel_roadside).setOnClickListener(this)
        rootView.findViewById<View>(R.id.btn_tire_roadside).setOnClickListener(this)
        rootView.findViewById<View>(R.id.btn_jump_roadside).setOnClickListener(this)

        // Gives the provider area one spoken label: the provided-by text and the provider name
        // joined by a single space.
        with (rootView.findViewById<View>(R.id.container_provided_by)) {
            contentDescription = rootView.context.getString(
                    R.string.roadside_assistance_provided_by
            ) + ' ' + rootView.context.getString(R.string.roadside_assistance_provider_name)
        }

        return rootView
    }

    /**
     * Back closes the whole hosting activity instead of stepping to an earlier screen, and always
     * reports the press as handled, even when the activity is null.
     */
    override fun onBackPressed(): Boolean {
        allstateActivity?.finish()
        return true
    }

    /**
     * A null user or no verified number leaves the phone unchanged; otherwise a plus is prefixed,
     * so digits 15550100 become +15550100.
     */
    override fun onUserLoaded(user: User?) {
        if (user != null) {
            val phoneVerified = UserUtils.getFirstVerifiedPhoneNumber(user)
            if (phoneVerified != null) {
                allstateRequest.phone = "+" + phoneVerified
            }
        }
    }

    /**
     * Does nothing without a hosting activity. An id outside the five buttons still forwards the
     * new request, with serviceType as the AllstateRequest constructor set it.
     */
    override fun onClick(view: View) {
        allstateActivity?.let {
            val request = AllstateRequest(allstateRequest)
            when (view.id) {
                (R.id.btn_tow_roadside) -> {
                    trackEvent(Event.DRA_TOW_SERVICE_TAPPED)
                    request.serviceType = AllstateServiceType.TOW
                }
                (R.id.btn_tire_roadside) -> {
                    trackEvent(Event.DRA_FLAT_TIRE_SERVICE_TAPPED)
                    request.serviceType = AllstateServiceType.FLAT_TIRE
                }
                (R.id.btn_lockout_roadside) -> {
                    trackEvent(Event.DRA_LOCKOUT_SERVICE_TAPPED)
                    request.serviceType = AllstateServiceType.LOCKOUT
                }
                (R.id.btn_jump_roadside) -> {
                    trackEvent(Event.DRA_JUMPSTART_SERVICE_TAPPED)
                    request.serviceType = AllstateServiceType.JUMP_START
                }
                (R.id.btn_fuel_roadside) -> {
                    trackEvent(Event.DRA_FUEL_DELIVERY_SERVICE_TAPPED)
                    request.serviceType = AllstateServiceType.FUEL_DELIVERY
                }
            }
            it.onServiceSelected(request)
        }
    }
}
