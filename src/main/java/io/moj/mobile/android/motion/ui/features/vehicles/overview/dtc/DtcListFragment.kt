/*
 * Shows a vehicle's diagnostic trouble codes in a list, opens a detail screen for a tapped code,
 * and switches a code's ignored flag on the server. newInstance puts the vehicle id into the
 * arguments, onCreate reads it, and onResume starts a vehicle loader whose onVehicleLoaded
 * callback fills the adapter and shows or hides the empty container. A tap on the ignore flag
 * marks the code as updating in the adapter, then sends the inverted flag through updateDtc.
 * PutDtcStatusCallback handles the reply. On success it fetches the vehicle again. On 403 it may
 * show an error dialog, restarts the loader and clears the mark. Any other error or a network
 * failure only clears the mark.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.overview.dtc

import android.content.Context
import android.content.res.ColorStateList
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
import com.google.gson.Gson
import com.segment.analytics.Properties
import io.moj.java.sdk.model.Vehicle
import io.moj.java.sdk.model.values.DiagnosticCode
import io.moj.java.sdk.model.values.DtcStatusUpdate
import io.moj.java.sdk.utils.TimeUtils
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.data.callback.EmptyCallback
import io.moj.mobile.android.motion.data.callback.GetVehicleDtcCollectionCallback
import io.moj.mobile.android.motion.data.callback.LoggingCallback
import io.moj.mobile.android.motion.data.loader.VehicleLoaderCallbacks
import io.moj.mobile.android.motion.ui.home.contextualcard.card.OilWarningType
import io.moj.mobile.android.motion.ui.settings.SettingsFragment
import io.moj.mobile.android.motion.ui.settings.notifications.details.NotificationDetailActivity
import io.moj.mobile.android.motion.util.ErrorUtils
import io.moj.mobile.android.motion.util.VehicleUtils
import io.moj.mobile.android.motion.util.extension.getApp
import io.moj.mobile.module.utility.android.extension.TAG
import io.moj.mobile.module.utility.android.extension.resolveColorId
import io.moj.mobile.module.utility.android.validation.SanityUtils
import io.moj.motion.base.analytics.Event
import io.moj.motion.data.api.V2Api
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import org.koin.android.ext.android.getKoin
import retrofit2.Call
import retrofit2.Response

/**
 * Presents the list of DTCs
 */
class DtcListFragment : SettingsFragment(), DtcCarStatusAdapter.OnItemClickListener, VehicleLoaderCallbacks.Listener {

    /**
     * Car Status adapter for the recyclerview items
     */
    private lateinit var adapter: DtcCarStatusAdapter

    /**
     * Empty container for the screen
     */
    private lateinit var emptyContainer: View

    /**
     * current vehicle id from the arguments
     */
    private var vehicleId: String? = null

    /**
     * local cache of the vehicle object
     */
    private var vehicle: Vehicle? = null

    /**
     * returns the analytics event tracked when back is tapped
     */
    override fun getBackTappedEvent(): Event? {
        return Event.CAR_OVERVIEW_DTC_BACK_TAPPED
    }

    /**
     * Called to do initial creation of a fragment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments vehicleId stays null, so onResume starts no loader and onVehicleLoaded
        // never runs for this fragment.
        vehicleId = arguments?.getString(ARG_VEHICLE_ID)
    }

    /**
     * Create the UI
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(R.layout.fragment_car_status_list, container, false)

        //tint the screen background white
        view.backgroundTintList = ColorStateList.valueOf(view.context.resolveColorId(android.R.color.white))
        // The recycler id comes from the base module's R class, while the other ids in this layout
        // come from the app's R.
        val recyclerView = view.findViewById<RecyclerView>(io.moj.motion.base.R.id.recycler)

        //initialize the recyclerview
        val linearLayoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = linearLayoutManager

        //setup the empty container
        emptyContainer = view.findViewById(R.id.container_empty)
        val tvEmptyDescription = emptyContainer.findViewById<TextView>(R.id.txt_empty_description)
        tvEmptyDescription.setText(R.string.vehicle_overview_empty_dtc_description)

        //assign adapter
        adapter = DtcCarStatusAdapter(this)
        recyclerView.adapter = adapter

        //show menu options
        setHasOptionsMenu(true)
        return view
    }

    /**
     * Called when the Fragment is visible to the user.
     */
    override fun onStart() {
        super.onStart()
        // This is set in onStart rather than onCreateView, so the subtitle is applied again each
        // time the fragment becomes visible.
        subtitle = getString(R.string.vehicle_overview_dtc_screen_subtitle)
    }

    /**
     * called when the fragment goes active
     */
    override fun onResume() {
        super.onResume()
        val context: Context? = context
        if (context != null && vehicleId != null) {
            // initLoader reuses an existing loader with LOADER_ID_VEHICLE, so a second resume does
            // not force a new load. The 403 path in PutDtcStatusCallback uses restartLoader with
            // the same id to do that.
            LoaderManager.getInstance(this).initLoader(LOADER_ID_VEHICLE,
                VehicleLoaderCallbacks.newArguments(vehicleId!!), VehicleLoaderCallbacks.newInstance(context, this))
        }
    }

    /**
     * invoked when options menu is created
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_dtc_list, menu)
    }

    /**
     * invoked when menu item is tapped
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the help item is handled here; any other item falls through to the parent class.
        return if (item.itemId == R.id.help_menu_item) {
            settingsActivity.onDtcHelpSelected()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * vehicle is loaded
     */
    override fun onVehicleLoaded(vehicle: Vehicle?) {
        // Only the first loaded vehicle is cached. Later loads still refresh the title and the
        // list, but onItemClicked keeps using this first object.
        if (this.vehicle == null) {
            this.vehicle = vehicle
        }

        //set title for the screen
        val vehicleName = if (vehicle != null)
            // requireContext throws if the fragment is not attached when the loader delivers.
            VehicleUtils.normalizeVehicleName(requireContext(), vehicle)
        else
            null
        // A null vehicle gives a null title and an empty list, and the empty list makes the empty
        // container visible.
        setTitle(vehicleName)

        //retrieve the diagnostic codes from the vehicle
        val dtcList = (vehicle?.diagnosticCodes?.asList() ?: emptyList()) as List<DiagnosticCode>

        //assign the items for the adapter
        adapter.setItems(ArrayList(dtcList))

        //show/hide list based on content
        emptyContainer.visibility = if (dtcList.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * invoked when a list item is selected.
     */
    override fun onItemClicked(position: Int) {
        // The event is tracked before the null checks, so it is recorded even when no screen
        // opens.
        trackEvent(Event.CAR_OVERVIEW_DTC_DTC_DETAIL_TAPPED)
        val dtcItem = adapter.getDtcItem(position)
        val context = context
        // The tap does nothing unless the fragment is attached, a vehicle has been cached and the
        // adapter returns an item for the position.
        if (context != null && vehicle != null && dtcItem != null) {
            val vehicleName = VehicleUtils.normalizeVehicleName(context, vehicle!!)
            val code = dtcItem.code
            // The code is matched by substring against localized strings, and the first match wins
            // in this order: oil level, oil pressure, air filter, battery, the four tire pressure
            // strings, brake fluid, then the generic DTC screen. For example, a code that contains
            // both the oil level and the battery text opens the oil level screen. In every branch
            // a null timestamp is passed as 0.
            if (code.contains(context.getString(R.string.vehicle_timeline_type_oil_level))) {
                startActivity(NotificationDetailActivity.newIntentForOilEvent(
                    context,
                    vehicle!!.id,
                    getString(
                        R.string.vehicle_timeline_type_oil_level),
                    vehicleName,
                    dtcItem.timestamp?.let { TimeUtils.convertTimestampToMillis(it) } ?: 0L,
                    getString(OilWarningType.LEVEL_LOW.keyResId),
                    false

                ))
            } else if (code.contains(context.getString(R.string.vehicle_timeline_type_oil_pressure))) {
                // Same as the oil level branch, but with the oil pressure title and the
                // PRESSURE_LOW warning key.
                startActivity(NotificationDetailActivity.newIntentForOilEvent(
                    context,
                    vehicle!!.id,
                    getString(
                        R.string.vehicle_timeline_type_oil_pressure),
                    vehicleName,
                    dtcItem.timestamp?.let { TimeUtils.convertTimestampToMillis(it) } ?: 0L,
                    getString(OilWarningType.PRESSURE_LOW.keyResId),
                    false
                ))
            } else if (code.contains(context.getString(R.string.card_air_title))) {
                // The air filter and battery branches pass null in the title position instead of a
                // localized title.
                startActivity(NotificationDetailActivity.newIntentForAirFilterPrediction(
                    context,
                    vehicle!!.id,
                    null,
                    vehicleName,
                    dtcItem.timestamp?.let { TimeUtils.convertTimestampToMillis(it) } ?: 0L,
                    false
                ))
            } else if (code.contains(context.getString(R.string.card_battery_title))) {
                startActivity(NotificationDetailActivity.newIntentForBatteryPrediction(
                    context,
                    vehicle!!.id,
                    null,
                    vehicleName,
                    dtcItem.timestamp?.let { TimeUtils.convertTimestampToMillis(it) } ?: 0L,
                    false
                ))
            } else if (
                code.contains(context.getString(R.string.vehicle_dtc_tire_pressure_low))
                || code.contains(context.getString(R.string.vehicle_dtc_tire_pressure_very_low))
                || code.contains(context.getString(R.string.vehicle_dtc_tire_pressure_sensor_error))
                || code.contains(context.getString(R.string.vehicle_dtc_tire_pressure_issue))
            ) {
                // Only the tire pressure branch tracks a second analytics event, carrying the
                // vehicle id and the raw code.
                val properties = Properties()
                properties.putValue(Event.PROPERTIES_VEHICLE_ID, vehicle?.id)
                properties.putValue(Event.PROPERTIES_TIRE_PRESSURE_STATUS_CODE, dtcItem.code)
                trackEvent(Event.ALERTS_TIRE_PRESSURE_TAPPED, properties)
                startActivity(
                    NotificationDetailActivity.newIntentForTirePressureEvent(
                        context,
                        vehicle!!.id,
                        getString(
                            R.string.vehicle_timeline_type_tire_pressure),
                        vehicleName,
                        dtcItem.timestamp?.let { TimeUtils.convertTimestampToMillis(it) } ?: 0L,
                        code ?: getString(R.string.vehicle_timeline_type_tire_pressure),
                        false
                    ))
            } else if (code.contains(context.getString(R.string.vehicle_timeline_type_brake_fluid_level_screen_title))) {
                // The brake fluid title string is passed both as the screen title and as the event
                // type.
                startActivity(NotificationDetailActivity.newIntentForBrakeFluidEvent(
                    context,
                    vehicle!!.id,
                    getString(
                        R.string.vehicle_timeline_type_brake_fluid_level_screen_title),
                    vehicleName,
                    dtcItem.timestamp?.let { TimeUtils.convertTimestampToMillis(it) } ?: 0L,
                    getString(R.string.vehicle_timeline_type_brake_fluid_level_screen_title),
                    false
                ))
            } else {
                // The generic screen is the only one that receives the code's severity and
                // description.
                startActivity(
                    NotificationDetailActivity.newIntentForDtc(
                        context,
                        vehicle!!.id,
                        getString(R.string.notification_details_dtc_screen_title),
                        vehicleName,
                        dtcItem.timestamp?.let { TimeUtils.convertTimestampToMillis(it) } ?: 0L,
                        code,
                        dtcItem.severity,
                        dtcItem.description, null, null, null,
                        false
                    )
                )
            }
        }
    }

    /**
     * User tapped on the ignore flag
     */
    override fun onIgnoreDtcClicked(position: Int) {
        // Nothing happens if the adapter returns no item for the position.
        val dtcItem = adapter.getDtcItem(position)
        if (dtcItem != null) {
            // The event is picked from the state before the toggle: a tap on an ignored code logs
            // UNIGNORE.
            trackEvent(if (SanityUtils.isTrue(dtcItem.ignored)) Event.CAR_OVERVIEW_DTC_TAP_UNIGNORE else Event.CAR_OVERVIEW_DTC_TAP_IGNORE)
            // The code is recorded in updatingDtcs with its ignored value from before the toggle,
            // and notifyDataSetChanged then redraws every row. The callback clears this entry on a
            // 403, another error or a network failure, but not on success.
            adapter.updatingDtcs[dtcItem.code] = dtcItem.ignored

            //update the adapter
            adapter.notifyDataSetChanged()

            //toggle the ignored flag
            val update = DtcStatusUpdate()
            // The sent value is the inverse of the current one, so a tap on an ignored code sends
            // false. The call below throws if vehicleId is null.
            update.ignored = !SanityUtils.isTrue(dtcItem.ignored)

            //do an immediate call to update the status
            getKoin().get<MojioClient>().v2Api!!
                .updateDtc(vehicleId, dtcItem.code, update)
                .enqueue(PutDtcStatusCallback(this, vehicleId!!, dtcItem))
        }
    }

    override fun getTitleResId(): Int {
        // No title resource is given, because onVehicleLoaded sets the title from the vehicle
        // name.
        return 0
    }

    /**
     * handles the result of updating a dtc status on the server.
     */
    class PutDtcStatusCallback(
        parent: DtcListFragment,
        private val vehicleId: String,
        private val code: DiagnosticCode
    ) : LoggingCallback<DiagnosticCode>(
        parent.context, parent.TAG) {
        /**
         * The fragment is held weakly so a pending request does not keep it alive. Each handler
         * does nothing if the fragment has already been collected.
         */
        private val parentRef: WeakReference<DtcListFragment> = WeakReference(parent)

        /**
         * called when a successful response is formed from the back-end.
         */
        override fun onCallbackResponse(call: Call<DiagnosticCode>, response: Response<DiagnosticCode>) {
            // Every branch below depends on the fragment still being reachable through the weak
            // reference.
            val parent = parentRef.get()
            if (parent != null) {
                // On success the vehicle is fetched again through the V2Api from the app's Koin
                // container, with GetVehicleDtcCollectionCallback handling the reply. This branch
                // does not clear the updating mark itself.
                if (response.isSuccessful) {
                    val context = parent.context
                    if (context != null) {
                        context.getApp().getKoin().get<V2Api>().getVehicle(vehicleId)
                            .enqueue(
                                GetVehicleDtcCollectionCallback(context,
                                    context.getApp(),
                                    EmptyCallback(context, this.TAG, "GetVehicle")))
                    }
                } else if (response.code() == HttpURLConnection.HTTP_FORBIDDEN) {
                    // The error dialog and reload are skipped when the fragment is no longer
                    // added; the dialog also needs a dialog helper. The clear below still runs.
                    val dialogHelper = parent.dialogHelper
                    if (dialogHelper != null && parent.isAdded) {
                        // The message resource is read from the error body with the app's Gson,
                        // and R.string.error_unauthorized is the fallback.
                        val errorMessageResId = ErrorUtils.getErrorResId(
                            parent.context?.getApp()?.getKoin()?.get<Gson>(),
                            response, R.string.error_unauthorized)
                        val errorMessage = parent.requireContext().getString(errorMessageResId)
                        dialogHelper.showErrorMessageDialog(R.string.dialog_title_network_error, errorMessage, true)
                    }
                    if (parent.isAdded) {
                        // restartLoader drops the loader's current data and loads the vehicle
                        // again, so the list is rebuilt from the server's state.
                        LoaderManager.getInstance(parent).restartLoader(LOADER_ID_VEHICLE,
                            VehicleLoaderCallbacks.newArguments(vehicleId),
                            VehicleLoaderCallbacks.newInstance(parent.requireContext(), parent))
                    }
                    // This runs whether or not the fragment is still added, so the code leaves the
                    // updating state in either case.
                    parent.adapter.clearUpdatingStatus(code.code)
                } else {
                    // For any error status other than 403, the pending mark is only cleared. No
                    // dialog is shown and nothing is reloaded.
                    parent.adapter.clearUpdatingStatus(code.code)
                }
            }
        }

        /**
         * called when an un successful response is formed from the back end.
         */
        override fun onCallbackFailure(call: Call<DiagnosticCode>, t: Throwable) {
            // After a network failure, only the pending mark is cleared, and only if the fragment
            // still exists.
            val parent = parentRef.get()
            parent?.adapter?.clearUpdatingStatus(code.code)
        }
    }

    companion object {
        private val TAG = DtcListFragment::class.java.simpleName
        private const val ARG_VEHICLE_ID = "ARG_VEHICLE_ID"
        /**
         * The same id is used by initLoader in onResume and by restartLoader in the callback, so
         * both act on one loader.
         */
        private const val LOADER_ID_VEHICLE = 0

        /**
         * factory method for this fragment
         */
        fun newInstance(vehicleId: String): DtcListFragment {
            // The fragment reads its vehicle id only from these arguments in onCreate, so
            // instances should be built here.
            val fragment = DtcListFragment()
            fragment.arguments = newArguments(vehicleId)
            return fragment
        }

        /**
         * The bundle holds only the vehicle id under ARG_VEHICLE_ID, the key onCreate reads.
         */
        fun newArguments(vehicleId: String): Bundle {
            val bundle = Bundle()
            bundle.putString(ARG_VEHICLE_ID, vehicleId)
            return bundle
        }
    }
}
