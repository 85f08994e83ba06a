/*
 * Shows one vehicle recall: a relative date, a fixed heading and optional component, defect
 * summary and corrective-action texts, all read from the fragment arguments. Callers build those
 * arguments with newInstance or newArguments. onCreateView hides each optional section whose
 * argument is null. A find-service button opens a map search for dealers of the vehicle's make
 * near the user's last known location. The make comes from the vehicle cached by onAssetLoaded, so
 * the search text depends on whether the asset has loaded before the button is tapped.
 */
package io.moj.mobile.android.motion.ui.settings.notifications.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import io.moj.java.sdk.model.Vehicle
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.model.Asset
import io.moj.mobile.android.motion.data.model.Device
import io.moj.mobile.android.motion.helper.GoogleApiClientHelper
import io.moj.mobile.android.motion.ui.shared.BottomViewPresenter
import io.moj.mobile.android.motion.util.MapUtils
import io.moj.mobile.android.motion.util.extension.startIntentForMapActivity
import io.moj.mobile.module.utility.android.common.TimeUtils
import org.koin.android.ext.android.getKoin

class RecallNotificationFragment : BaseAssetNotificationDetailFragment() {

    /**
     * Filled by onAssetLoaded and read only when the button is clicked, not while the view is
     * built.
     */
    private var vehicle: Vehicle? = null
    private var bottomViewPresenter: BottomViewPresenter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_notification_detail_recall, container, false)
        // The text views are filled only when both context and arguments exist; the button below
        // is wired up in every case.
        context?.let {
            arguments?.let { bundle ->
                // set timestamp and title
                val containerTitle = rootView.findViewById<View>(R.id.container_title)
                val txtDate = containerTitle.findViewById<TextView>(R.id.txt_date)
                // If the bundle holds no long under "ARG_ASSET_TIMESTAMP", Bundle.getLong returns
                // 0, and that 0 is what gets formatted.
                txtDate.text = TimeUtils.getRelativeTimeSpanString(
                    it,
                    bundle.getLong("ARG_ASSET_TIMESTAMP")
                )
                val txtTitle = containerTitle.findViewById<TextView>(R.id.txt_title)
                txtTitle.text = it.getString(R.string.notification_details_recall_title)

                // component
                val containerComponent = rootView.findViewById<View>(R.id.container_component)
                val componentId = bundle.getString(ARG_COMPONENT_ID)
                // A null component id hides the whole component container, and an empty string
                // still shows it with blank text; the summary and corrective-action views follow
                // the same rule.
                if (componentId != null) {
                    containerComponent.visibility = View.VISIBLE
                    val txtComponent = containerComponent.findViewById<TextView>(R.id.txt_component_id)
                    txtComponent.text = componentId
                } else {
                    containerComponent.visibility = View.GONE
                }

                // summary
                val txtDefect = rootView.findViewById<TextView>(R.id.txt_defect_summary)
                val summary = bundle.getString(ARG_SUMMARY)
                if (summary != null) {
                    txtDefect.visibility = View.VISIBLE
                    txtDefect.text = summary
                } else {
                    txtDefect.visibility = View.GONE
                }

                // correctiveAction
                val txtCorrectiveAction = rootView.findViewById<TextView>(R.id.txt_corrective_action)
                val correctiveAction = bundle.getString(ARG_CORRECTIVE_ACTION)
                if (correctiveAction != null) {
                    txtCorrectiveAction.visibility = View.VISIBLE
                    txtCorrectiveAction.text = correctiveAction
                } else {
                    txtCorrectiveAction.visibility = View.GONE
                }
            }
        }
        val btn = rootView.findViewById<Button>(R.id.btn_search_station)
        btn.text = getString(R.string.notification_details_find_service)
        // The click handler reads vehicle when it runs, so a tap after onAssetLoaded uses the
        // loaded make.
        btn.setOnClickListener {
            context?.let {
                // Before the asset loads, or when the VIN details have no make, an empty make is
                // passed into the dealer query format.
                val vehicleMake = vehicle?.vinDetails?.make ?: ""
                val searchQuery = it.getString(R.string.detail_map_query_dealer_format, vehicleMake)
                // The location helper is resolved from Koin on every click, so the latest stored
                // user location is used.
                val userLocation = getKoin().get<GoogleApiClientHelper>().lastUserLocation
                val mapIntent = MapUtils.newGoogleMapsSearchIntent(userLocation, vehicle, searchQuery)
                context?.startIntentForMapActivity(mapIntent, TAG)
            }
        }
        return rootView
    }

    /**
     * A null asset or an asset without a vehicle resets vehicle to null, and later searches then
     * use an empty make.
     */
    override fun onAssetLoaded(asset: Asset?, device: Device?) {
        vehicle = asset?.vehicle?.vehicle
    }

    companion object {

        private val TAG = RecallNotificationFragment::class.java.simpleName

        private const val ARG_COMPONENT_ID: String = "ARG_COMPONENT_ID"
        private const val ARG_SUMMARY: String = "ARG_SUMMARY"
        private const val ARG_CORRECTIVE_ACTION: String = "ARG_CORRECTIVE_ACTION"

        /**
         * Takes the same parameters as newArguments and attaches the resulting bundle before the
         * fragment is shown.
         */
        fun newInstance(assetId: String, screenTitle: String, assetName: String, timestamp: Long, componentId: String?, summary: String?, correctiveAction: String?): RecallNotificationFragment {
            val fragment = RecallNotificationFragment()
            fragment.arguments = newArguments(assetId, screenTitle, assetName, timestamp, componentId, summary, correctiveAction)
            return fragment
        }

        /**
         * Null values for the three optional texts are stored as null, and onCreateView hides the
         * matching views for them.
         */
        fun newArguments(assetId: String, screenTitle: String, assetName: String, timestamp: Long, componentId: String?, summary: String?, correctiveAction: String?): Bundle {
            val arg = BaseAssetNotificationDetailFragment.newArgument(assetId, screenTitle, assetName, timestamp)
            arg.putString(ARG_COMPONENT_ID, componentId)
            arg.putString(ARG_SUMMARY, summary)
            arg.putString(ARG_CORRECTIVE_ACTION, correctiveAction)
            return arg
        }
    }

}
