/*
 * Builds the detail screen for a vehicle DTC notification from its argument bundle, filling the
 * date, code, severity and summary sections in onCreateView and hiding any section whose argument
 * is absent. When the base class delivers the asset through onAssetLoaded, the vehicle, decorated
 * vehicle and Mojio are cached, and a diagnostic code on the vehicle matching the notification's
 * code supplies the description and instructions. Separately, onActivityCreated starts a loader
 * whose answer arrives in onTosResult and records whether roadside assistance terms were accepted.
 * The schedule repair button reads all of this cached state, so what it does depends on which
 * callbacks have run before the tap.
 */
package io.moj.mobile.android.motion.ui.settings.notifications.details

import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.loader.app.LoaderManager
import io.moj.java.sdk.model.Mojio
import io.moj.java.sdk.model.Vehicle
import io.moj.java.sdk.model.enums.RiskSeverity
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.loader.TermsOfServiceStatusLoaderCallbacks
import io.moj.mobile.android.motion.data.model.Asset
import io.moj.mobile.android.motion.data.model.DecoratedVehicle
import io.moj.mobile.android.motion.data.model.Device
import io.moj.mobile.android.motion.helper.GoogleApiClientHelper
import io.moj.mobile.android.motion.ui.features.vehicles.repairpal.RepairpalActivity
import io.moj.mobile.android.motion.ui.features.vehicles.repairpal.services.navigateToRoadside
import io.moj.mobile.android.motion.ui.widget.EnterVinDialog
import io.moj.mobile.android.motion.util.MapUtils
import io.moj.mobile.android.motion.util.extension.startIntentForMapActivity
import io.moj.mobile.module.utility.android.common.TimeUtils
import io.moj.mobile.module.utility.android.extension.resolveColorAttr
import io.moj.mobile.module.utility.android.validation.SanityUtils
import io.moj.motion.base.analytics.Event
import io.moj.motion.base.helper.FlavourManager
import io.moj.motion.base.helper.supportsRoadsideAssistance
import org.koin.android.ext.android.get

/**
 * Detail fragment whose repair action picks between RepairPal, a VIN entry dialog, roadside
 * navigation and a mechanic map search.
 */
class DtcNotificationFragment : BaseAssetNotificationDetailFragment(), TermsOfServiceStatusLoaderCallbacks.Listener {

    /**
     * Set only in onAssetLoaded. Until then it is null, so a repair tap on a coded notification
     * reaches the VIN dialog branch.
     */
    private var vehicle: Vehicle? = null
    private var decoratedVehicle: DecoratedVehicle? = null
    private var mojio: Mojio? = null
    /**
     * Stays false unless the terms loader reports an accepted value for the roadside key.
     */
    private var roadsideAccepted: Boolean = false
    /**
     * Assigned only in onCreateView when a code argument exists. Null sends every repair tap to
     * launchDefaultIntent.
     */
    private var dtcCode: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_notification_detail_dtc, container, false)

        val context = context
        val args = arguments
        // Without a context or arguments, every section keeps its layout defaults; only the button
        // below is still wired.
        if (context != null && args != null) {
            val headerContainer = view.findViewById<View>(R.id.container_title)
            val headerDate = headerContainer.findViewById<TextView>(R.id.txt_date)
            // The stored epoch timestamp is shown relative to now, e.g. "2 hours ago".
            headerDate.text = TimeUtils.getRelativeTimeSpanString(context, args.getLong("ARG_ASSET_TIMESTAMP"))
            val headerTitle = headerContainer.findViewById<TextView>(R.id.txt_title)
            headerTitle.text = context.getString(R.string.notification_details_dtc_title)

            val codeContainer = view.findViewById<View>(R.id.container_dtc_code)

            // A missing code hides the section and leaves dtcCode null.
            val code: String? = args.getString(ARG_DTC_CODE)
            if (code != null) {
                codeContainer.visibility = View.VISIBLE

                val codeHeader = codeContainer.findViewById<TextView>(R.id.txt_title)
                codeHeader.text = context.getString(R.string.notification_details_dtc_code_header)

                this.dtcCode = code

                val codeValue = codeContainer.findViewById<TextView>(R.id.txt_text)
                codeValue.text = dtcCode
            } else {
                codeContainer.visibility = View.GONE
            }

            val severityContainer = view.findViewById<View>(R.id.container_dtc_severity)
            val severity: RiskSeverity? = args.getSerializable(ARG_SEVERITY)
                    as? RiskSeverity

            if (severity != null) {
                severityContainer.visibility = View.VISIBLE

                val severityHeader = severityContainer.findViewById<TextView>(R.id.txt_title)
                severityHeader.text = context.getString(R.string.notification_details_dtc_severity_header)

                val severityValue = severityContainer.findViewById<TextView>(R.id.txt_text)

                // HIGH and CRITICAL share the high label with statusThreeColor. MEDIUM and any
                // other value, such as LOW, both use statusTwoColor and differ only in label text.
                when (severity) {
                    RiskSeverity.HIGH, RiskSeverity.CRITICAL -> {
                        severityValue?.text = context.getString(R.string.notification_details_dtc_severity_value_high)
                        severityValue?.setTextColor(context.resolveColorAttr(R.attr.statusThreeColor))
                    }
                    RiskSeverity.MEDIUM -> {
                        severityValue?.text = context.getString(R.string.notification_details_dtc_severity_value_medium)
                        severityValue?.setTextColor(context.resolveColorAttr(R.attr.statusTwoColor))
                    }
                    else -> {
                        severityValue?.text = context.getString(R.string.notification_details_dtc_severity_value_low)
                        severityValue?.setTextColor(context.resolveColorAttr(R.attr.statusTwoColor))
                    }
                }
                // If the layout lacks the value view, the header alone would be meaningless, so
                // the whole container is hidden.
                if (severityValue == null) {
                    severityContainer.visibility = View.GONE
                }
            } else {
                severityContainer.visibility = View.GONE
            }

            val body = view.findViewById<TextView>(io.moj.mobile.android.motion.generic.R.id.txt_dtc_body)

            // The summary is only the initial body text; renderInstructionsText replaces it with
            // the matching code's description once the asset loads.
            args.getString(ARG_SUMMARY)?.let {
                body.visibility = View.VISIBLE
                body.text = it
            } ?: run {
                body.visibility = View.GONE
            }
        }

        // Wired even when arguments are missing, in which case the click falls through to
        // launchDefaultIntent.
        val scheduleRepairButton = view.findViewById<Button>(R.id.btn_schedule_repair)
        scheduleRepairButton.text = getString(R.string.notification_details_schedule_repair)
        scheduleRepairButton.setOnClickListener { scheduleRepairClick() }

        return view
    }

    /**
     * Results for other storage keys, and null results, leave roadsideAccepted unchanged.
     */
    override fun onTosResult(storageKey: String, accepted: Boolean?) {
        if (storageKey == context?.getString(R.string.roadside_assistance_terms_acceptance_key)
                && accepted != null) {
            roadsideAccepted = accepted
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The roadside terms check starts once the activity exists, using the same constant as
        // request code and loader ID.
        syncData(REQUEST_CODE_ROADSIDE_ACCEPTED)
    }

    override fun syncData(requestCode: Int) {
        when (requestCode) {
            REQUEST_CODE_ROADSIDE_ACCEPTED -> {
                val context = context ?: return

                // When the flavour lacks roadside support, no loader starts and roadsideAccepted
                // stays false.
                if (supportsRoadsideAssistance(context)) {
                    // initLoader reuses an existing loader with this ID, so a recreated fragment
                    // reattaches rather than querying again.
                    LoaderManager.getInstance(this@DtcNotificationFragment)
                            .initLoader(REQUEST_CODE_ROADSIDE_ACCEPTED, Bundle.EMPTY,
                                    TermsOfServiceStatusLoaderCallbacks.newInstance(requireContext(), this@DtcNotificationFragment,
                                            getString(R.string.roadside_assistance_terms_acceptance_key)))
                }
            }
        }
    }

    /**
     * Example: RepairPal supported, code "P0300" present, vehicle loaded with a VIN, id and
     * location. That opens RepairpalActivity. The same case without a location goes to
     * launchDefaultIntent instead.
     */
    fun scheduleRepairClick() {
        val context = context ?: return

        if (get<FlavourManager>().supportsRepairPal()) {
            if (dtcCode == null) {
                launchDefaultIntent()
            } else {
                // A null vehicle also lands here, so the VIN dialog appears if the asset has not
                // loaded yet.
                if (vehicle?.vin == null) {
                    showEnterVinDialog()
                } else if (vehicle?.id == null || SanityUtils.isNull(vehicle?.location)) {
                    launchDefaultIntent()
                } else {
                    // The nulls ruled out by the branches above are what make these non-null
                    // assertions hold. The IMEI may be null.
                    val intent = RepairpalActivity.newIntent(context,
                            vehicle!!.id,
                            dtcCode!!,
                            vehicle!!.vin,
                            Location("").apply {
                                latitude = vehicle!!.location!!.lat.toFloat().toDouble()
                                longitude = vehicle!!.location!!.lng.toFloat().toDouble()
                            },
                            mojio?.imei)

                    context.startActivity(intent)
                }
            }
        } else {
            launchDefaultIntent()
        }
    }

    /**
     * The dialog is keyed by the base class's assetId so the VIN it collects is attached to this
     * asset.
     */
    private fun showEnterVinDialog() {
        val dialog = EnterVinDialog(requireContext(), parentFragmentManager)
        val assetId = assetId

        dialog.show(assetId)
    }

    /**
     * A null asset or device clears the cached fields rather than keeping earlier values.
     */
    override fun onAssetLoaded(asset: Asset?, device: Device?) {
        this.decoratedVehicle = asset?.vehicle
        this.vehicle = decoratedVehicle?.vehicle

        this.mojio = device?.mojio
        renderInstructionsText(vehicle)
    }

    /**
     * Finds the vehicle's diagnostic code whose code equals the notification's code and uses its
     * description and instructions.
     */
    private fun renderInstructionsText(vehicle: Vehicle?) {
        val code = dtcCode
        val dtc = vehicle?.diagnosticCodes?.find { it.code == code }

        if (dtc != null) {
            // Only the text changes here; body visibility stays as onCreateView set it.
            val body = view?.findViewById<TextView>(R.id.txt_dtc_body)
            body?.text = dtc.description

            val instructions = view?.findViewById<TextView>(R.id.txt_dtc_instructions)
            instructions?.text = dtc.instructions
            instructions?.visibility = View.VISIBLE
        } else {
            // With no match, instructions stay hidden and the summary remains as the body.
            val instructions = view?.findViewById<TextView>(R.id.txt_dtc_instructions)
            instructions?.visibility = View.GONE
        }
    }

    /**
     * The analytics screen suffix is the severity's key, or null when no severity was passed.
     */
    override fun getScreenSuffix(): String? {
        return arguments?.getSerializable(ARG_SEVERITY)?.let {
            (it as? RiskSeverity)?.key
        }
    }

    /**
     * Severity maps to a back-tap event. HIGH and CRITICAL are both severe; a missing or unlisted
     * value yields Event.NULL.
     */
    override fun getBackTappedEvent(): Event {
        val args = arguments

        val severity = args?.getSerializable(ARG_SEVERITY) as? RiskSeverity

        val event = when (severity) {
            RiskSeverity.LOW -> Event.CAR_TIMELINE_LOW_DTC_BACK_TAPPED
            RiskSeverity.MEDIUM -> Event.CAR_TIMELINE_MODERATE_DTC_BACK_TAPPED
            RiskSeverity.HIGH, RiskSeverity.CRITICAL -> Event.CAR_TIMELINE_SEVERE_DTC_BACK_TAPPED
            else -> Event.NULL
        }

        return event
    }

    /**
     * The flavour flag for opening the map wins first. Roadside navigation is chosen only when it
     * is supported, the vehicle has an id and the ADAC services resource is not true. Every other
     * case opens the map.
     */
    private fun launchDefaultIntent() {
        val shouldOpenMap = get<FlavourManager>().roadsideAssistanceOpenMapForScheduleRepair()

        if (shouldOpenMap) {
            openMapIntent()
        } else if (context?.let { supportsRoadsideAssistance(it) } == true && vehicle?.id != null && context?.resources?.getBoolean(R.bool.services_adac_enabled) != true) {
            // If decoratedVehicle is null, this branch performs no action.
            decoratedVehicle?.let { navigateToRoadside(this@DtcNotificationFragment, roadsideAccepted, it) }
        } else {
            openMapIntent()
        }
    }

    /**
     * Searches maps for mechanics around the last known user location and the vehicle, if loaded.
     */
    private fun openMapIntent() {
        val intent = MapUtils.newGoogleMapsSearchIntent(get<GoogleApiClientHelper>().lastUserLocation, vehicle,
                getString(R.string.detail_map_query_mechanic))

        context?.startIntentForMapActivity(intent, TAG)
    }

    companion object {
        /**
         * Passed to startIntentForMapActivity along with the map intent.
         */
        private val TAG = DtcNotificationFragment::class.java.simpleName

        private const val ARG_DTC_CODE = "ARG_DTC_CODE"
        private const val ARG_SEVERITY = "ARG_SEVERITY"
        private const val ARG_SUMMARY = "ARG_SUMMARY"
        private const val ARG_TIMESTAMP = "ARG_TIMESTAMP"

        /**
         * Also serves as the loader ID, so it must stay unique among this fragment's loaders.
         */
        private const val REQUEST_CODE_ROADSIDE_ACCEPTED = 2

        fun newInstance(
                assetId: String,
                screenTitle: String,
                assetName: String,
                timestamp: Long,
                code: String,
                severity: RiskSeverity?,
                summary: String?,
                instructions: String?): DtcNotificationFragment {
            return DtcNotificationFragment().apply {
                arguments = newArguments(
                        assetId,
                        screenTitle,
                        assetName,
                        timestamp,
                        code,
                        severity,
                        summary
                )
            }
        }

        /**
         * Extends the base bundle with the code, severity and summary. A null severity or summary
         * hides its section on display.
         */
        fun newArguments(
                assetId: String,
                screenTitle: String,
                assetName: String,
                timestamp: Long,
                code: String,
                severity: RiskSeverity?,
                summary: String?): Bundle {
            return BaseAssetNotificationDetailFragment.newArgument(assetId, screenTitle, assetName, timestamp)
                    .apply {
                        putString(ARG_DTC_CODE, code)
                        putSerializable(ARG_SEVERITY, severity)

                        putString(ARG_SUMMARY, summary)
                    }
        }
    }
}
