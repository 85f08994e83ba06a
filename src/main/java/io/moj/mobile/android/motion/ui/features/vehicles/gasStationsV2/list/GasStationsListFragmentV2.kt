/*
 * Fetches stations for the list screen and keeps the shared choices in line with preferences. On
 * create it reads the arguments and restores the grade, order and centre from preferences. The
 * view then starts a search, and each later change, such as a dialog pick or a return from the
 * screen above, cancels the pending call and starts a new one. Results are sorted here by the
 * chosen order before the list presenter gets them, and the choices are written back to
 * preferences on detach.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.list

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import com.google.android.gms.maps.model.LatLng
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.data.callback.GasStationsCallback
import io.moj.mobile.android.motion.helper.GoogleApiClientHelper
import io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.GasStationLocation
import io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.GasStationsActivityV2
import io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.GasStationsFilter
import io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.GasStationsFragmentV2
import io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.GasStationsSort
import io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.filter.GasStationsFilterDialogFragmentV2
import io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.filter.GasStationsPresenterV2
import io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.map.GasStationsFilterPresenterV2
import io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.price
import io.moj.mobile.android.motion.util.MapUtils
import io.moj.motion.base.core.BaseFragment
import io.moj.motion.base.core.model.opis.GasStation
import io.moj.motion.base.preferences.Preference
import org.koin.android.ext.android.get
import retrofit2.Call
import retrofit2.Response

/**
 * The gas stations around the search point as a list, in the chosen order and fuel grade. The
 * toolbar action switches to the map.
 */
class GasStationsListFragmentV2 : BaseFragment(),
    GasStationsFragmentV2,
    GasStationsCallback.Listener,
    GasStationsListPresenterV2.OnShowDialogClickListener,
    GasStationsPresenterV2.OnRadioButtonChangedListener {

    /**
     * Set in onCreateView and used by syncData and the result callbacks.
     */
    private lateinit var listPresenter: GasStationsListPresenterV2
    private lateinit var filterPresenter: GasStationsFilterPresenterV2
    private lateinit var progressBar: ProgressBar
    /**
     * The open filter dialog, kept so a pick can detach its listener and close it.
     */
    private var dialog: GasStationsFilterDialogFragmentV2? = null

    private var vehicleId: String? = null
    private var vehicleLatLng: LatLng? = null
    /**
     * A fixed centre from the arguments; it wins over the chosen centre until a location pick
     * clears it.
     */
    private var searchLatLng: LatLng? = null
    private var searchRadius: Double? = null
    /**
     * The pending station request, kept so that a newer search can cancel it.
     */
    private var stationsCall: Call<List<List<GasStation>>>? = null

    private val rootActivity: GasStationsActivityV2?
        get() = activity as? GasStationsActivityV2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        arguments?.let {
            vehicleId = it.getString(ARG_VEHICLE_ID)
            vehicleLatLng = it.getParcelable(ARG_VEHICLE_LATLNG)
            searchLatLng = it.getParcelable(ARG_SEARCH_LATLNG)
            // A missing or non-positive radius, such as 0.0 or -3.0, becomes null, so syncData
            // falls back to the default.
            searchRadius = it.getDouble(ARG_SEARCH_RADIUS, 0.0).takeIf { radius -> radius > 0.0 }
        }
        // The choices of the previous visit are restored.
        val context = requireContext()
        // Each stored ordinal defaults to 0, which gives NEARBY, Unleaded and VEHICLE, and unknown
        // values fall back through fromOrdinal.
        GasStationsSort.setSelectedSort(GasStationsSort.fromOrdinal(Preference.GAS_STATION_SORT_PREF.getIntValue(context, 0)))
        GasStationsFilter.setSelectedFilter(GasStationsFilter.fromOrdinal(Preference.GAS_STATION_FILTER_PREF.getIntValue(context, 0)))
        GasStationLocation.setSelectedLocation(GasStationLocation.fromOrdinal(Preference.GAS_STATION_LOCATION_PREF.getIntValue(context, 0)))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_gas_stations_list_v2, container, false)
        progressBar = view.findViewById(R.id.img_spinner)
        listPresenter = GasStationsListPresenterV2(view) { station, displayedPrice ->
            rootActivity?.openGasStationDetails(station, displayedPrice)
        }
        filterPresenter = GasStationsFilterPresenterV2(view, this)
        // The filter bar shows the restored grade and centre right away, before any stations load.
        filterPresenter.updateFilter(GasStationsFilter.getSelectedFilter())
        filterPresenter.updateLocation(GasStationLocation.getSelectedLocation())
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The first search starts once the view and its presenters exist.
        syncData(REQUEST_CODE_GAS_STATIONS)
    }

    override fun onDetach() {
        super.onDetach()
        // The shared choices are written to preferences here, so the next visit restores them in
        // onCreate.
        context?.let { storeFilter(it) }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_gas_stations_list_v2, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_map) {
            // The map opens on the fixed search point, or with null when the centre comes from the
            // chosen location.
            rootActivity?.onShowMapClicked(searchLatLng)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun syncData(requestCode: Int) {
        if (requestCode != REQUEST_CODE_GAS_STATIONS) return
        // A running call is cancelled first, so a late answer from an older search cannot
        // overwrite this one; its error is then dropped because the call reports as cancelled.
        stationsCall?.cancel()
        stationsCall = null
        // Without any centre, no request is made and the list shows its empty state.
        val center = searchCenter() ?: run {
            progressBar.visibility = View.GONE
            listPresenter.setGasStations(emptyList(), GasStationsFilter.getSelectedFilter())
            return
        }
        // Distances are measured from the vehicle's position, or from the centre when the vehicle
        // has none.
        val userLatLng = vehicleLatLng ?: center
        progressBar.visibility = View.VISIBLE
        // The ordinal of the chosen grade is sent as the fuel type.
        stationsCall = get<MojioClient>().serviceLinkApi?.getStationsByLocation(
            center.latitude,
            center.longitude,
            userLatLng.latitude,
            userLatLng.longitude,
            searchRadius ?: MapUtils.getDefaultSearchRadiusByMeasurementUnitInKM(requireContext()),
            GasStationsFilter.getSelectedFilter().ordinal
        )
        stationsCall?.enqueue(GasStationsCallback(this, REQUEST_CODE_GAS_STATIONS))
    }

    /**
     * The point given when the screen was opened; otherwise the chosen centre: the user's last
     * known position (the vehicle's when unknown) or the vehicle's position.
     */
    private fun searchCenter(): LatLng? =
        searchLatLng ?: when (GasStationLocation.getSelectedLocation()) {
            GasStationLocation.USER -> get<GoogleApiClientHelper>().lastUserLatLng ?: vehicleLatLng
            GasStationLocation.VEHICLE -> vehicleLatLng
        }

    override fun onGasStationsSuccess(gasStations: List<GasStation>) {
        // A result that arrives after the fragment has left its activity is dropped.
        if (!isAdded) return
        progressBar.visibility = View.GONE
        val filter = GasStationsFilter.getSelectedFilter()
        val sorted = when (GasStationsSort.getSelectedSort()) {
            // sortedBy keeps the received order among stations with equal distances.
            GasStationsSort.NEARBY -> gasStations.sortedBy { it.distanceToStation }
            // Stations without a price for the chosen grade have a null price and go to the end;
            // for example, prices 3.1, none and 2.9 are ordered 2.9, 3.1, none.
            GasStationsSort.PRICE -> gasStations.sortedWith(compareBy(nullsLast()) { it.price(filter) })
        }
        listPresenter.setGasStations(sorted, filter)
    }

    override fun onGasStationsError(call: Call<List<List<GasStation>>>?, response: Response<List<List<GasStation>>>?) {
        // Cancelled calls, which come from a newer search, raise no error dialog.
        if (!isAdded || call?.isCanceled == true) return
        progressBar.visibility = View.GONE
        dialogHelper?.showErrorMessageDialog(R.string.dialog_title_network_error, getString(R.string.error_network), true)
    }

    override fun onShowDialog(type: Int) {
        // The dialog is shown only while the fragment is resumed, so no fragment transaction runs
        // after its state is saved.
        if (!isResumed) return
        dialog = GasStationsFilterDialogFragmentV2.newInstance(type).also {
            it.setOnRadioButtonChangedListener(this)
            it.show(parentFragmentManager, TAG_GAS_STATIONS_FILTER_DIALOG)
        }
    }

    /**
     * The filter bar is refreshed from the shared state the dialog just wrote, and then a new
     * search runs.
     */
    override fun notifyFilterOptionChanged(propertyType: Int) {
        filterPresenter.updateFilter(GasStationsFilter.getSelectedFilter())
        filterPresenter.updateLocation(GasStationLocation.getSelectedLocation())
        if (propertyType == GasStationsFilterDialogFragmentV2.TYPE_LOCATION) {
            // A new centre replaces the point the screen was opened with.
            searchLatLng = null
        }
        syncData(REQUEST_CODE_GAS_STATIONS)
        // The listener is cleared before dismissing, so no further pick on the closing dialog can
        // trigger another search.
        dialog?.setOnRadioButtonChangedListener(null)
        dialog?.dismissAllowingStateLoss()
    }

    override fun notifyOnBackPressed() {
        // Returning from the screen above repeats the search with the current shared choices.
        syncData(REQUEST_CODE_GAS_STATIONS)
    }

    private fun storeFilter(context: Context) {
        // Only ordinals are stored, so reordering an enum changes what a stored value means.
        Preference.GAS_STATION_SORT_PREF.setValue(context, GasStationsSort.getSelectedSort().ordinal)
        Preference.GAS_STATION_FILTER_PREF.setValue(context, GasStationsFilter.getSelectedFilter().ordinal)
        Preference.GAS_STATION_LOCATION_PREF.setValue(context, GasStationLocation.getSelectedLocation().ordinal)
    }

    companion object {
        private const val ARG_VEHICLE_ID = "ARG_VEHICLE_ID"
        private const val ARG_VEHICLE_LATLNG = "ARG_VEHICLE_LATLNG"
        private const val ARG_SEARCH_LATLNG = "ARG_SEARCH_LATLNG"
        private const val ARG_SEARCH_RADIUS = "ARG_SEARCH_RADIUS"

        /**
         * syncData ignores any other request code.
         */
        private const val REQUEST_CODE_GAS_STATIONS = 1
        private const val TAG_GAS_STATIONS_FILTER_DIALOG = "TAG_GAS_STATIONS_FILTER_DIALOG"

        /**
         * Without [searchRadius] the default radius of the user's distance unit is used.
         */
        fun newInstance(
            vehicleId: String?,
            vehicleLatLng: LatLng?,
            searchLatLng: LatLng?,
            searchRadius: Double? = null
        ) = GasStationsListFragmentV2().apply {
            arguments = Bundle().apply {
                putString(ARG_VEHICLE_ID, vehicleId)
                putParcelable(ARG_VEHICLE_LATLNG, vehicleLatLng)
                putParcelable(ARG_SEARCH_LATLNG, searchLatLng)
                // The radius key is left out when null; onCreate then reads it as 0.0 and turns it
                // back into null.
                searchRadius?.let { putDouble(ARG_SEARCH_RADIUS, it) }
            }
        }
    }
}
