/*
 * Shows gas stations around a vehicle or the user on a map, with a bottom sheet listing the same
 * stations and a dialog for fuel type and search location. Data flows in two streams. The asset
 * loader supplies vehicles, the chosen vehicle's position and the marker images. The map presenter
 * reports when the map is ready or moved, which triggers syncData to call the stations API. The
 * callback then sorts the results and hands them to both the map and the bottom sheet presenters.
 * The fuel filter, sort order and search location are read from static selections on every step
 * and written to preferences when the fragment detaches. The presenters are lateinit and created
 * in onCreateView, so the lifecycle forwards from onStart onward require a view to have been built
 * first.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.map

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.loader.app.LoaderManager

import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.squareup.picasso.Picasso

import io.moj.java.sdk.model.Vehicle
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.data.callback.GasStationsCallback
import io.moj.mobile.android.motion.data.loader.AssetDeviceMapLoaderCallbacks
import io.moj.mobile.android.motion.data.model.Asset
import io.moj.mobile.android.motion.data.model.AssetColor
import io.moj.mobile.android.motion.data.model.AssetDeviceMap
import io.moj.mobile.android.motion.data.model.values.DisplayDetails
import io.moj.mobile.android.motion.helper.GoogleApiClientHelper
import io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.GasStationLocation
import io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.GasStationsActivityV2
import io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.GasStationsFilter
import io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.GasStationsFragmentV2
import io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.GasStationsSort
import io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.price
import io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.filter.GasStationsFilterDialogFragmentV2
import io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.filter.GasStationsPresenterV2
import io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.list.GasStationsListPresenterV2
import io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.list.calcPriceSummaryV2
import io.moj.mobile.android.motion.ui.shared.AssetStatus
import io.moj.mobile.android.motion.ui.shared.MapConfiguration
import io.moj.mobile.android.motion.ui.shared.PicassoLoadBubbleIconsTarget
import io.moj.mobile.android.motion.ui.shared.PicassoLoadTarget
import io.moj.mobile.android.motion.ui.shared.addressPicker.HistoryGasStation
import io.moj.mobile.android.motion.util.LocationUtils
import io.moj.mobile.android.motion.util.MapUtils
import io.moj.mobile.android.motion.util.VehicleUtils
import io.moj.mobile.android.motion.util.extension.getApp
import io.moj.mobile.android.motion.util.extension.loadFrom
import io.moj.mobile.module.utility.android.extension.resolveColorAttr
import io.moj.mobile.module.utility.android.view.ProgressBarUtils
import io.moj.motion.base.core.BaseFragment
import io.moj.motion.base.core.model.opis.GasStation
import io.moj.motion.base.core.model.vehicles.VehiclesStorage
import io.moj.motion.base.map.MapMarkerUtils
import io.moj.motion.base.preferences.Preference

import org.koin.android.ext.android.get

import retrofit2.Call
import retrofit2.Response

/**
 * Retained fragment that acts as the listener for every presenter, loader, network callback and
 * dialog it creates, so the callbacks below are entry points called by those collaborators rather
 * than by this class.
 */
class GasStationsMapFragmentV2 : BaseFragment(),
    GasStationsFragmentV2,
    GasStationsCallback.Listener,
    PicassoLoadTarget.Callback,
    AssetDeviceMapLoaderCallbacks.Listener,
    GasStationsMapPresenterV2.MapCallback,
    GasStationsMapBottomSheetPresenterV2.OnSelectionListener,
    MenuItem.OnMenuItemClickListener,
    View.OnClickListener,
    GasStationsListPresenterV2.OnShowDialogClickListener,
    GasStationsPresenterV2.OnRadioButtonChangedListener {

    private lateinit var bottomCoordinatorLayout: CoordinatorLayout
    private lateinit var bottomSheetPresenter: GasStationsMapBottomSheetPresenterV2
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<*>
    lateinit var mapPresenter: GasStationsMapPresenterV2
    lateinit var filterPresenter: GasStationsFilterPresenterV2
    private lateinit var progressBar: ProgressBar
    private lateinit var btnReCenter: Button
    private lateinit var searchHereBtn: Button

    /**
     * Chosen from the SELECTED_ASSET preference, or else by findNextBestAssetToSelect, each time
     * the asset map loads.
     */
    private var selectedAsset: Asset? = null
    private var dialog: GasStationsFilterDialogFragmentV2? = null
    /**
     * Keeps each Picasso target referenced, keyed by asset id, because Picasso holds targets only
     * weakly and an unreferenced target could be collected before its bitmaps arrive.
     */
    private val imageTargetMap = HashMap<String, PicassoLoadBubbleIconsTarget<GasStationsMapFragmentV2>>()
    /**
     * Last display details applied per asset id, compared in updateImagesInMap so marker images
     * are reloaded only when something shown on them changed.
     */
    private val assetDisplayDetailsMap = HashMap<String, DisplayDetails>()
    /**
     * Resolved on first use, so it needs an attached context at that moment; it stays null if
     * getApp returns null, and then no images are requested.
     */
    private val picasso by lazy { requireContext().getApp()?.get<Picasso>() }
    private var searchLatLng: LatLng? = null
    private var vehicleLatLng: LatLng? = null
    /**
     * Set when the user searches here or changes the fuel type, and cleared once the next
     * successful result has been applied.
     */
    private var keepMapOnSearchPosition: Boolean = false
    private var vehicle: Vehicle? = null
    private var vehicleId: String? = null
    private var menu: Menu? = null
    private var rootActivity: GasStationsActivityV2? = null
    /**
     * The in-flight stations request; it is cancelled before a new one is started so only the
     * newest search reaches the callback.
     */
    private var stationsCall: Call<List<List<GasStation>>>? = null

    /**
     * Double.MIN_VALUE marks "no radius given"; syncData replaces it with the default radius for
     * the user's measurement unit on the first search.
     */
    private var searchRadius = Double.MIN_VALUE
    private var cameraZoom = 14F
    /**
     * Lets the first search keep the radius passed in through the arguments; later searches use
     * the radius currently visible on the map.
     */
    private var isFirstSearch = true

    override fun context(): Context? = this.context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // The instance survives activity recreation, which is why rootActivity is refreshed in
        // onAttach and cleared in onDetach.
        setRetainInstance(true)

        // With no vehicle id, newArguments writes nothing, so the defaults above stay in place:
        // the sentinel radius and zoom 14.
        arguments?.let {
            vehicleId = it.getString(VEHICLE_ID)
            vehicleLatLng = it.getParcelable(VEHICLE_LATLNG)
            searchLatLng = it.getParcelable(SEARCH_LATLNG)
            searchRadius = it.getDouble(SEARCH_RADIUS, Double.MIN_VALUE)
            cameraZoom = it.getFloat(CAMERA_ZOOM, 14F)
        }

        rootActivity = activity as GasStationsActivityV2
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_gas_stations_map_v2, container, false)
        btnReCenter = view.findViewById(R.id.btn_re_center)
        btnReCenter.setOnClickListener(this@GasStationsMapFragmentV2)

        searchHereBtn = view.findViewById(R.id.btn_search_here)
        searchHereBtn.setOnClickListener(this@GasStationsMapFragmentV2)

        //bottom slider
        progressBar = view.findViewById(R.id.img_spinner)
        // Tints the loading spinner shown while stations or assets are being fetched.
        ProgressBarUtils.applyTint(progressBar, requireContext().resolveColorAttr(R.attr.primaryBackgroundColor))

        val bottomSheet = view.findViewById<View>(R.id.bottom_sheet)

        bottomSheetPresenter = GasStationsMapBottomSheetPresenterV2(bottomSheet)
        bottomSheetPresenter.setListener(this@GasStationsMapFragmentV2)
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
        // The sheet starts hidden and is only expanded once a station marker is selected.
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        bottomCoordinatorLayout = view.findViewById(R.id.coordinator)

        // The loader delivers results to onAssetDeviceMapLoaded, which sets the vehicle position,
        // the toolbar title and the marker images.
        val scope = LoaderManager.getInstance(this)
        scope.initLoader(
            LOADER_ID_ASSET_DEVICE_MAP,
            null,
            AssetDeviceMapLoaderCallbacks(
                requireContext(),
                this@GasStationsMapFragmentV2
            )
        )

        val mapContainer = view.findViewById<FrameLayout>(R.id.container_map)
        val config = MapConfiguration.Builder()
            .initialCamera(get<GoogleApiClientHelper>().lastUserLatLng)
            .cameraMode(MapConfiguration.AutoCameraMode.USER)
            .cameraAnimation(MapConfiguration.CameraAnimation.ALL_BUT_FIRST)
            .build()

        mapPresenter = GasStationsMapPresenterV2(
            childFragmentManager,
            mapContainer,
            config,
            searchLatLng ?: LatLng(0.0, 0.0),
            getCenterLocationOptionByActor(),
            cameraZoom
        )

        // The selected asset id must be set before onCreate, and the callback must be registered,
        // before the map can report readiness through onMapReadyToGetData.
        mapPresenter.setSelectedAssetId(vehicleId)
        mapPresenter.onCreate()
        mapPresenter.setCallback(this@GasStationsMapFragmentV2)
        mapPresenter.userLocation = lastKnownUserLocation()
        mapPresenter.filter = GasStationsFilter.getSelectedFilter()

        // Seeds the filter bar with the currently selected location and fuel type; both are
        // refreshed again after each successful search.
        filterPresenter = GasStationsFilterPresenterV2(view, this)
        filterPresenter.updateLocation(GasStationLocation.getSelectedLocation())
        filterPresenter.updateFilter(GasStationsFilter.getSelectedFilter())
        return view
    }

    override fun onResume() {
        super.onResume()
        // The map is resumed only while this fragment is the top one in the activity, so a map
        // hidden behind another fragment stays paused.
        if (rootActivity != null && rootActivity!!.isFragmentOnTop(this@GasStationsMapFragmentV2)) {
            mapPresenter.onResume()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Refreshed on every attach, as the retained instance outlives the previous activity.
        rootActivity = activity as GasStationsActivityV2
    }

    override fun onDetach() {
        super.onDetach()
        // Persists the sort, fuel filter and location selections as enum ordinals before the
        // activity reference is dropped.
        storeFilter()
        rootActivity = null
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        this.menu = menu
        inflater.inflate(R.menu.menu_gas_stations_list_v2, menu)
        val menuItemMap = menu.findItem(R.id.action_map)
        menuItemMap.setOnMenuItemClickListener(this@GasStationsMapFragmentV2)
        menuItemMap.icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_gas_stations_list_v2)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Respond to the action bar's Up/Home button
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onMenuItemClick(item: MenuItem?): Boolean {
        val id = item?.itemId
        // Switching to the list passes the current search point, radius and live zoom, matching
        // the values newInstance accepts, so the list can reopen the map at the same place.
        if (id != null && id == R.id.action_map) {
            rootActivity?.onShowListClicked(searchLatLng, searchRadius, mapPresenter.cameraZoom)
        }
        return true
    }

    override fun onClick(v: View?) {
        val id = v?.id
        if (id == R.id.btn_re_center) {
            // Recentering resets the actor position and search center to the chosen actor's
            // location, moves the camera, and then reloads stations there.
            mapPresenter.actorLocation = getCenterLocationOptionByActor()
            mapPresenter.centerSearch = getCenterLocationOptionByActor()
            mapPresenter.recenter()
            searchLatLng = getCenterLocationOptionByActor()
            syncData(REQUEST_CODE_GAS_STATIONS_NEARBY)
        } else if (id == R.id.btn_search_here) {
            // Searching here hides the sheet, allows markers to be placed again, hides the button
            // and lets the presenter take the current view as the search center before loading.
            onHideBottomView()
            keepMapOnSearchPosition = true
            mapPresenter.lockPuttingMarkersOnMap.set(false)
            setSearchHereVisibility(false)
            mapPresenter.onSearchHerePressed()
            syncData(REQUEST_CODE_GAS_STATIONS_NEARBY)
        }
    }

    /**
     * Only REQUEST_CODE_GAS_STATIONS_NEARBY triggers a load; any other code is ignored.
     */
    override fun syncData(requestCode: Int) {
        if (requestCode == REQUEST_CODE_GAS_STATIONS_NEARBY) {

            progressBar.visibility = View.VISIBLE
            // searchLatLng is taken from the presenter's search center, so the origin and center
            // sent to the API are the same point.
            searchLatLng = mapPresenter.centerSearch
            val mapCenter = mapPresenter.centerSearch
            // Example: arguments gave no radius, so the first call uses the default radius, while
            // isFirstSearch stays true. The second call then keeps that default and clears the
            // flag. From the third call on, the radius is whatever the map currently shows.
            searchRadius = when {
                searchRadius == Double.MIN_VALUE -> MapUtils.getDefaultSearchRadiusByMeasurementUnitInKM(requireContext())
                isFirstSearch -> {
                    isFirstSearch = false
                    searchRadius
                }
                else -> mapPresenter.mapRadiusInKM
            }
            // Cancelling the previous call makes onGasStationsError return early for it, so a
            // superseded request shows no error dialog.
            stationsCall?.cancel()
            stationsCall = get<MojioClient>().serviceLinkApi?.getStationsByLocation(
                searchLatLng?.latitude ?: 0.0,
                searchLatLng?.longitude ?: 0.0,
                mapCenter.latitude,
                mapCenter.longitude,
                searchRadius,
                GasStationsFilter.getSelectedFilter().ordinal
            )
            stationsCall?.enqueue(GasStationsCallback(this@GasStationsMapFragmentV2, REQUEST_CODE_API_GAS_STATIONS_FOR_LOW_FUEL))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapPresenter.onSaveInstanceState(outState)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapPresenter.onLowMemory()
    }

    override fun onStop() {
        super.onStop()
        mapPresenter.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mapPresenter.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        mapPresenter.onStart()
    }

    override fun onPause() {
        super.onPause()
        mapPresenter.onPause()
        // Detaches the filter dialog, if one is showing, from this fragment as its target while
        // the fragment is paused.
        parentFragmentManager
            .findFragmentByTag(TAG_GAS_STATIONS_FILTER_DIALOG)?.
            setTargetFragment(null, REQUEST_CODE_FILTER)
    }

    /**
     * The map presenter decides which of the two buttons apply during and after a camera move;
     * this fragment only toggles their visibility.
     */
    override fun onStartedMovingMap(enableRecenterBtn: Boolean, enableSearchHereBtn: Boolean) {
        setRecenterVisibility(enableRecenterBtn)
        setSearchHereVisibility(enableSearchHereBtn)
    }

    override fun onFinishedMovingMap(enableRecenterBtn: Boolean, enableSearchHereBtn: Boolean) {
        setRecenterVisibility(enableRecenterBtn)
        setSearchHereVisibility(enableSearchHereBtn)
    }

    //region GasStationsMapBottomSheetPresenter Callback
    override fun onGasStationMarkerSelected(gasStation: GasStation) {
        // The coordinator is made visible before the sheet is expanded, since onHideBottomView
        // sets it to GONE.
        bottomCoordinatorLayout.visibility = View.VISIBLE
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        bottomSheetPresenter.setGasStation(gasStation)
    }

    override fun onMarkerSelectionCleared() {
        // Clears the highlighted asset on the map when the sheet reports that no marker is
        // selected.
        mapPresenter.setSelectedAssetId(null)
    }

    override fun onHideBottomView() {
        bottomCoordinatorLayout.visibility = View.GONE
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
    }

    override fun onMapReadyToGetData() {
        // The first station load is triggered by the map presenter once the map can supply a
        // search center and radius.
        syncData(REQUEST_CODE_GAS_STATIONS_NEARBY)
    }

    override fun onBitmapsLoaded(asset: Asset, bitmapMap: HashMap<AssetStatus, Bitmap?>) {
        // The asset id is required to be non-null here; the bitmaps replace the marker images for
        // that asset.
        mapPresenter.loadBitmapsIntoMap(asset.id!!, bitmapMap)
    }

    override fun onGasStationSelected(gasStation: GasStation) {
        // Keeps the map marker in step with the station chosen in the bottom slider.
        mapPresenter.onGasStationSelectedByBottomSlider(gasStation)
    }

    override fun onGasStationClicked(gasStation: HistoryGasStation) {
        rootActivity?.openGasStationDetails(gasStation.gasStation, gasStation.price ?: "")
    }

    override fun onClose() {
        // Closing reloads stations with the current selections.
        syncData(REQUEST_CODE_GAS_STATIONS_NEARBY)
    }

    override fun notifyOnBackPressed() {
        // Restores the vehicle title and subtitle after navigating back into this fragment.
        makeToolbar()
    }
    //endregion

    //region AssetDeviceMapLoaderCallbacks Callback
    override fun onAssetDeviceMapLoaded(assetDeviceMap: AssetDeviceMap?, isFirstLoad: Boolean) {
        progressBar.visibility = View.GONE

        // The stored selected asset is preferred; only when it is absent from the map is a best
        // guess made among the vehicles.
        selectedAsset = assetDeviceMap?.getAsset(Preference.SELECTED_ASSET.getValue(requireContext()))
            ?: findNextBestAssetToSelect(assetDeviceMap?.assets)

        vehicle = assetDeviceMap?.getAsset(vehicleId)?.vehicle?.vehicle
        makeToolbar()

        vehicleLatLng = vehicle?.location?.let {
            // Both coordinates are required to be non-null once a location object exists; without
            // a vehicle location, the last known user position is used instead.
            LatLng(it.lat!!.toDouble(), it.lng!!.toDouble())
        } ?: get<GoogleApiClientHelper>().lastUserLatLng

        updateImagesInMap(assetDeviceMap?.assets)

        // The map receives the asset map and selected id only on the first load; later loads
        // update only the title, location and marker images.
        if (isFirstLoad) {
            mapPresenter.setSelectedAssetId(vehicleId)
            mapPresenter.setAssetDeviceMap(assetDeviceMap, true)
        }
    }

    private fun makeToolbar() {
        val vehicleName = VehicleUtils.normalizeVehicleName(requireContext(), vehicle)
        rootActivity?.setTitleAndSubtitle(vehicleName, getString(R.string.landing_gas_stations))
    }
    //endregion

    //region GasStationsCallback Callback
    override fun onGasStationsSuccess(gasStations: List<GasStation>) {
        progressBar.visibility = View.GONE

        filterPresenter.updateLocation(GasStationLocation.getSelectedLocation())
        filterPresenter.updateFilter(GasStationsFilter.getSelectedFilter())

        // NEARBY sorts by distance. PRICE sorts by the price for the selected fuel type, with
        // stations lacking that price placed last, for example prices 3.1, null, 2.9 become 2.9,
        // 3.1, null.
        val sortedGasStations = when (GasStationsSort.getSelectedSort()) {
            GasStationsSort.NEARBY -> gasStations.sortedBy { station -> station.distanceToStation }
            GasStationsSort.PRICE -> gasStations.sortedWith(compareBy(nullsLast()) { it.price(GasStationsFilter.getSelectedFilter()) })
        }

        mapPresenter.filter = GasStationsFilter.getSelectedFilter()
        // Old markers and rows are cleared first so the new results replace them instead of being
        // added to them.
        mapPresenter.clearGasStations()
        bottomSheetPresenter.clearGasStations()

        // The price summary is built from the unsorted list; it does not depend on order.
        val priceSummary = calcPriceSummaryV2(gasStations)
        mapPresenter.setGasStations(sortedGasStations, priceSummary)
        if (keepMapOnSearchPosition) {
            keepMapOnSearchPosition = false
        }

        bottomSheetPresenter.setGasStations(
            sortedGasStations, GasStationsFilter.getSelectedFilter(), priceSummary
        )
    }

    override fun onGasStationsError (call: Call<List<List<GasStation>>>?, response: Response<List<List<GasStation>>>?) {
        // A cancelled call ends here silently; only real failures hide the spinner and show the
        // network error dialog.
        if (call?.isCanceled == true) return
        progressBar.visibility = View.GONE
        dialogHelper?.showErrorMessageDialog(
            R.string.dialog_title_network_error, getString(R.string.error_network), true
        )
    }
    //endregion

    //region GasStationsListPresenterV2 Callback
    override fun onShowDialog(type: Int) {
        // Returns without showing the dialog when the fragment is not resumed.
        if (!isResumed) {
            return
        }

        dialog = GasStationsFilterDialogFragmentV2.newInstance(type)
        dialog?.setOnRadioButtonChangedListener(this@GasStationsMapFragmentV2)
        dialog?.show(parentFragmentManager, TAG_GAS_STATIONS_FILTER_DIALOG)
    }
    //endregion

    //region GasStationsFilterDialogFragmentV2 Callback
    override fun notifyFilterOptionChanged(propertyType: Int) {
        // The order matters: the search point and filter bar are updated first, then the old
        // markers are cleared, then the new search runs with the new selection. The dialog's
        // listener is removed before it is dismissed.
        updateProperty(propertyType)
        invalidateMarkers()
        syncData(REQUEST_CODE_GAS_STATIONS_NEARBY)
        dialog?.setOnRadioButtonChangedListener(null)
        dialog?.dismissAllowingStateLoss()
    }
    //endregion

    //region Private Methods
    private fun lastKnownUserLocation (): LatLng? {
        // Copies the helper's last user position into a new LatLng, or returns null when no
        // position is known.
        return get<GoogleApiClientHelper>().lastUserLatLng?.let {
            LatLng(it.latitude, it.longitude)
        }
    }

    /**
     * Resolves the point searches start from, based on the selected location mode, falling back to
     * 0,0 when neither position is known.
     */
    private fun getCenterLocationOptionByActor() : LatLng {
        return when(GasStationLocation.getSelectedLocation()) {
            GasStationLocation.VEHICLE -> vehicleLatLng?.let { LatLng(it.latitude, it.longitude) } ?: LatLng(0.0, 0.0)
            GasStationLocation.USER -> {
                var userLatLng = get<GoogleApiClientHelper>().lastUserLatLng
                // With no user position, a toast is shown and the selection is switched to VEHICLE
                // as a side effect; that change is later persisted by storeFilter.
                if (userLatLng == null) {
                    Toast.makeText(context, getString(R.string.no_user_location), Toast.LENGTH_LONG).show()
                    GasStationLocation.setSelectedLocation(GasStationLocation.VEHICLE)
                    userLatLng = vehicleLatLng?.let { LatLng(it.latitude, it.longitude) }
                }
                userLatLng ?: LatLng(0.0, 0.0)
            }
        }
    }

    private fun storeFilter() {
        Preference.GAS_STATION_SORT_PREF.setValue(requireContext(), GasStationsSort.getSelectedSort().ordinal)
        Preference.GAS_STATION_FILTER_PREF.setValue(requireContext(), GasStationsFilter.getSelectedFilter().ordinal)
        Preference.GAS_STATION_LOCATION_PREF.setValue(requireContext(), GasStationLocation.getSelectedLocation().ordinal)
    }

    /**
     * Picks the GPS-locked vehicle with the latest contact time. Example: A (time 100, locked),
     * then B (time 200, not locked), then C (time 50, locked) yields A. B is skipped for lacking a
     * lock, and C is not newer than A. A missing time counts as 0, and a time of 0 never beats the
     * empty start, so such assets are never chosen.
     */
    private fun findNextBestAssetToSelect(assets: List<Asset>?): Asset? {

        if (assets == null) {
            return null
        }

        var result: Asset? = null

        for (asset in assets.filter { asset -> asset.isVehicle }) {
            if ((result?.lastContactTimeAsLong ?: 0L) >= (asset.lastContactTimeAsLong ?: 0L)) {
                continue
            }

            result = if (asset.location?.let { LocationUtils.isGPSLocked(it) } == true) {
                asset
            } else {
                continue
            }
        }

        return result
    }

    private fun setSearchHereVisibility(enableSearchBtn: Boolean) {
        searchHereBtn.visibility = if (enableSearchBtn) View.VISIBLE else View.GONE
    }

    private fun setRecenterVisibility(enableRecenterBtn: Boolean) {
        btnReCenter.visibility = if (enableRecenterBtn) View.VISIBLE else View.GONE
    }

    private fun updateImagesInMap(assets: List<Asset>?){

        val assetsList = ArrayList<Asset>()

        assets?.forEach { asset ->

            val displayDetails = asset.displayDetails ?: DisplayDetails()
            val assetId = asset.id!!
            val vehicle = VehiclesStorage.getVehicle(assetId)
            val imageUrl = vehicle?.vehicleImage?.url

            // An asset is queued for reload when it has no cached details, or when the cached
            // image URL differs from either the asset's profile URL or the stored vehicle image
            // URL, or when the color or icon changed.
            if (assetDisplayDetailsMap[assetId] == null
                || assetDisplayDetailsMap[assetId]?.profileImageUrl != displayDetails.profileImageUrl
                || assetDisplayDetailsMap[assetId]?.profileImageUrl != imageUrl
                || assetDisplayDetailsMap[assetId]?.color != displayDetails.color
                || assetDisplayDetailsMap[assetId]?.icon != displayDetails.icon) {

                // The stored vehicle image URL wins over the asset's profile URL, both on the new
                // details and on the cached entry.
                if (assetDisplayDetailsMap[assetId]?.profileImageUrl != imageUrl) {
                    displayDetails.profileImageUrl = imageUrl
                    assetDisplayDetailsMap[assetId]?.profileImageUrl = imageUrl
                }

                // The cache entry is replaced when none exists or when the new color is not the
                // default; otherwise the cached details, possibly with an updated URL, are kept.
                if (assetDisplayDetailsMap[assetId] == null || AssetColor.DEFAULT.key != displayDetails.color) {
                    assetDisplayDetailsMap[assetId] = displayDetails
                }

                assetsList.add(asset)
            }
        }

        // A fresh target replaces any earlier one for the asset, and the image is loaded from the
        // cached details, which then drive onBitmapsLoaded.
        assetsList.forEach { asset ->
            val assetId: String = asset.id!!
            imageTargetMap[assetId] =
                PicassoLoadBubbleIconsTarget(this@GasStationsMapFragmentV2, asset, MapMarkerUtils.IconSize.LARGE)

                picasso?.loadFrom(
                    assetDisplayDetailsMap[assetId],
                    imageTargetMap[assetId]
                )
        }
    }

    private fun invalidateMarkers() {
        // Empties both presenters and clears the selected asset so no stale station stays
        // highlighted while the next search runs.
        mapPresenter.clearGasStations()
        bottomSheetPresenter.clearGasStations()
        onMarkerSelectionCleared()
    }

    private fun updateProperty(type: Int) {
        // The search point is recomputed from the current location mode for either change type;
        // any other type only hides the sheet.
        val searchLatLng = getCenterLocationOptionByActor()
        this.searchLatLng = searchLatLng

        onHideBottomView()
        when (type) {
            // Fuel type filter changed
            1 ->  {
                keepMapOnSearchPosition = true
                filterPresenter.updateFilter(GasStationsFilter.getSelectedFilter())
            }
            // Search location changed
            2 -> {
                mapPresenter.actorLocation = searchLatLng
                mapPresenter.centerSearch = searchLatLng
                mapPresenter.recenter()
                filterPresenter.updateLocation(GasStationLocation.getSelectedLocation())
            }
        }
    }
    //endregion

    companion object {

        private const val SEARCH_LATLNG = "SEARCH_LATLNG"
        private const val VEHICLE_ID = "VEHICLE_ID"
        private const val VEHICLE_LATLNG = "VEHICLE_LATLNG"
        private const val SEARCH_RADIUS = "SEARCH_RADIUS"
        private const val CAMERA_ZOOM = "CAMERA_ZOOM"

        /**
         * The nearby-stations code is public, and it shares the value 1 with REQUEST_CODE_FILTER.
         */
        const val REQUEST_CODE_GAS_STATIONS_NEARBY = 1
        private const val REQUEST_CODE_FILTER = 1

        /**
         * The loader id and the API request code are separate namespaces that both happen to use
         * 0.
         */
        private const val LOADER_ID_ASSET_DEVICE_MAP = 0
        private const val REQUEST_CODE_API_GAS_STATIONS_FOR_LOW_FUEL = 0

        /**
         * Tag under which the filter dialog is shown, and later found again in onPause.
         */
        const val TAG_GAS_STATIONS_FILTER_DIALOG = "TAG_GAS_STATIONS_FILTER_DIALOG"

        /**
         *
         * @param vehicleId An optional Vehicle Id
         * @return An instance of GasStationsMapFragmentV2 containing the expected arguments
         */
        fun newInstance(
            vehicleId: String?,
            searchLatLng: LatLng?,
            vehicleLatLng: LatLng?,
            searchRadius: Double,
            cameraZoom: Float
        ): GasStationsMapFragmentV2 {
            val gasStationsFragment = GasStationsMapFragmentV2()
            // The arguments are filled only when vehicleId is non-null; otherwise every other
            // value passed in is dropped as well.
            gasStationsFragment.arguments = newArguments(vehicleId, searchLatLng, vehicleLatLng, searchRadius, cameraZoom)
            return gasStationsFragment
        }

        /**
         *
         * @param vehicleId An optional Vehicle Id
         * @return The arguments needed to start a GasStationsMapFragmentV2
         */
        fun newArguments(
            vehicleId: String?,
            searchLatLng: LatLng?,
            vehicleLatLng: LatLng?,
            searchRadius: Double,
            cameraZoom: Float
        ): Bundle {
            val args = Bundle()
            // All five values are written only inside this block, so a null vehicleId yields an
            // empty bundle.
            vehicleId?.let {
                args.putString(VEHICLE_ID, vehicleId)
                args.putParcelable(SEARCH_LATLNG, searchLatLng)
                args.putParcelable(VEHICLE_LATLNG, vehicleLatLng)
                args.putDouble(SEARCH_RADIUS, searchRadius)
                args.putFloat(CAMERA_ZOOM, cameraZoom)
            }
            return args
        }

        fun newInstance(vehicleId: String?): GasStationsMapFragmentV2 {
            val gasStationsFragment = GasStationsMapFragmentV2()
            // Only the vehicle id is passed, so the search point, radius and zoom take their
            // defaults in onCreate.
            gasStationsFragment.arguments = newArguments(vehicleId)
            return gasStationsFragment
        }

        fun newArguments(vehicleId: String?): Bundle {
            val args = Bundle()
            // A null id leaves the bundle empty, and the fragment then starts with no selected
            // vehicle.
            vehicleId?.let {
                args.putString(VEHICLE_ID, vehicleId)
            }
            return args
        }
    }
}
