/*
 * Shows one vehicle's recalls as a list, newest first, and opens a recall's detail screen when an
 * item is tapped. The VIN, vehicle id and display name arrive as fragment arguments. onCreate
 * reads them, and each onResume restarts two loaders. The VIN-record loader fills the adapter,
 * toggles the empty state and stores a read timestamp. The asset-device-map loader caches the
 * Vehicle that item taps need, so taps open nothing until it has delivered a vehicle.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.overview.recalls

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.loader.app.LoaderManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.moj.java.sdk.model.Vehicle
import io.moj.java.sdk.model.values.Recall
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.loader.AssetDeviceMapLoaderCallbacks
import io.moj.mobile.android.motion.data.loader.VinRecordLoaderCallback
import io.moj.mobile.android.motion.data.model.AssetDeviceMap
import io.moj.mobile.android.motion.data.model.vehicles.VinRecord
import io.moj.mobile.android.motion.ui.features.vehicles.overview.CarStatusNoticeAdapter
import io.moj.mobile.android.motion.ui.settings.SettingsFragment
import io.moj.mobile.android.motion.ui.settings.notifications.details.NotificationDetailActivity
import io.moj.mobile.android.motion.util.VehicleUtils
import io.moj.mobile.module.utility.android.validation.RecallUtils
import io.moj.motion.base.analytics.Event
import io.moj.motion.base.preferences.Preference
import java.util.ArrayList
import java.util.Collections

class RecallsListFragment : SettingsFragment(), CarStatusNoticeAdapter.OnItemClickListener, VinRecordLoaderCallback.Listener, AssetDeviceMapLoaderCallbacks.Listener {

    private var vin: String? = null
    private var vehicleId: String? = null
    private lateinit var adapter: RecallsCarAdapter
    private lateinit var emptyContainer: View
    /**
     * Stays null until onAssetDeviceMapLoaded finds an asset for vehicleId; while null,
     * onItemClicked starts no activity.
     */
    private var vehicle: Vehicle? = null

    public override fun getTitleResId(): Int =
        0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        vin = arguments?.getString(ARG_VIN)
        vehicleId = arguments?.getString(ARG_VEHICLE_ID)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_car_status_list, container, false)

        val recyclerView = view.findViewById<RecyclerView>(io.moj.motion.base.R.id.recycler)
        val context = getContext()
        val layoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager
        emptyContainer = view.findViewById(R.id.container_empty)
        emptyContainer.findViewById<TextView>(R.id.txt_empty_description).setText(R.string.vehicle_overview_empty_recalls_description)
        // A null VIN means onResume never starts the recall loader, so the empty state must be
        // shown here. An empty but non-null VIN still starts the loader, and its result then sets
        // the visibility.
        if (vin == null || vin!!.isEmpty()) {
            emptyContainer.visibility = View.VISIBLE
        }
        adapter = RecallsCarAdapter(requireContext())
        adapter.setOnItemClickListener(this)
        recyclerView.adapter = adapter

        return view
    }

    override fun onStart() {
        super.onStart()
        // The title comes from the name argument rather than from getTitleResId.
        setTitle(arguments?.getString(ARG_VEHICLE_MANE))
        subtitle = getString(R.string.vehicle_overview_recalls_screen_subtitle)
    }

    override fun onResume() {
        super.onResume()

        val context = context
        if (context != null) {
            if (vin != null) {
                // restartLoader rather than initLoader, so recalls are fetched again on every
                // resume instead of reusing the previous result.
                LoaderManager.getInstance(this).restartLoader(LOADER_ID_VIN_RECORDS, VinRecordLoaderCallback.newArguments(vin!!), VinRecordLoaderCallback(context, this))
            }

            if (vehicleId != null) {
                // The callbacks get no arguments; the vehicle is picked out by vehicleId only
                // after the whole map has loaded.
                LoaderManager.getInstance(this).restartLoader(LOADER_ID_VEHICLE, Bundle.EMPTY, AssetDeviceMapLoaderCallbacks(context, this))
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_recalls_list, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.help_menu_item) {
            settingsActivity.onRecallHelpSelected()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * A null record still clears the list through setVinData, but no read timestamp is written.
     * Otherwise the record's timestamp is stored under its own VIN.
     */
    override fun onVinRecordLoaded(vinRecord: VinRecord?) {
        setVinData(vinRecord)
        if (vinRecord != null) {
            Preference.RECALLS_READ_TIMESTAMP.setValue(requireContext(), vinRecord.timestamp, vinRecord.vin)
        }
    }

    override fun onAssetDeviceMapLoaded(assetDeviceMap: AssetDeviceMap?, isFirstLoad: Boolean) {
        // Any missing link (map, asset or nested vehicle) leaves vehicle null, which disables
        // detail navigation.
        vehicle = assetDeviceMap?.getAsset(vehicleId)?.vehicle?.vehicle
    }

    override fun onItemClicked(position: Int) {
        // The event is tracked before the vehicle check, so a tap is logged even when no detail
        // screen opens.
        trackEvent(Event.CAR_OVERVIEW_RECALLS_RECALL_DETAIL_TAPPED)

        val recall = adapter.getItem(position)
        val context = context
        if (context != null && this.vehicle != null) {
            val vehicle = vehicle
            startActivity(NotificationDetailActivity.newIntentForRecall(
                    context,
                    vehicle!!.id,
                    getString(R.string.notification_details_recall_screen_title),
                    VehicleUtils.normalizeVehicleName(context, vehicle),
                    RecallUtils.getNotificationDateAsLong(recall),
                    recall.recalledComponentId,
                    recall.defectSummary,
                    recall.correctiveAction,
                    null,
                    null,
                    null,
                    false))
        }
    }

    override fun getBackTappedEvent(): Event? {
        return Event.CAR_OVERVIEW_RECALLS_BACK_TAPPED
    }

    /**
     * Copies the recalls into a new list before sorting, so the loaded record's list is never
     * reordered. A null record or null recall list yields an empty list and shows the empty
     * container.
     */
    private fun setVinData(vinData: VinRecord?) {
        val recalls: List<Recall> = vinData?.recalls ?: arrayListOf()

        val list = ArrayList(recalls)
        Collections.sort(list, comparator)

        adapter.setItems(list)
        adapter.notifyDataSetChanged()

        emptyContainer.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
    }

    companion object {

        /**
         * The arguments are swapped (second before first), so the order is descending: recalls
         * dated 200 and 100 sort as 200 then 100.
         */
        private val comparator = Comparator<Recall> { first, second ->
            compareValues(RecallUtils.getNotificationDateAsLong(second), RecallUtils.getNotificationDateAsLong(first))
        }
        /**
         * The two loader ids must differ so that both loaders can coexist in this fragment's
         * LoaderManager.
         */
        private const val LOADER_ID_VIN_RECORDS = 0
        private const val LOADER_ID_VEHICLE = 1
        private const val ARG_VIN = "ARG_VIN"
        private const val ARG_VEHICLE_ID = "ARG_VEHICLE_ID"
        private const val ARG_VEHICLE_MANE = "ARG_VEHICLE_MANE"

        /**
         * Requires a non-null VIN, whereas newArguments accepts null; a null VIN there leads to
         * the empty state and skips the recall loader.
         */
        fun newInstance(vehicleId: String, vin: String, name: String?): RecallsListFragment {
            val fragment = RecallsListFragment()
            fragment.arguments = newArguments(vehicleId, vin, name)
            return fragment
        }

        fun newArguments(vehicleId: String, vin: String?, name: String?): Bundle {
            val bundle = Bundle()
            bundle.putString(ARG_VIN, vin)
            bundle.putString(ARG_VEHICLE_ID, vehicleId)
            bundle.putString(ARG_VEHICLE_MANE, name)
            return bundle
        }
    }
}
