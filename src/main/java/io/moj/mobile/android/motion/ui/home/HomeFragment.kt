/*
 * Runs the home screen: a map of the user's assets, a draggable vehicle details bottom sheet,
 * toolbar and map buttons, and Allstate roadside requests. The view model's asset/device map feeds
 * onAssetDeviceMapLoaded, which picks the selected asset, loads its current trip and marker
 * images, and pushes everything to HomeMapPresenter. Bottom sheet callbacks go through
 * onPanelSlide and onPanelStateChanged, which keep the overlay, the buttons, the view model and
 * both presenters on the same panel state. Dialogs and child screens report back through
 * onActivityResult by request code. Location permission and settings checks decide whether the
 * user focus button is shown.
 */
package io.moj.mobile.android.motion.ui.home

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.annotation.StringRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.loader.app.LoaderManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.squareup.picasso.Picasso

import io.moj.java.sdk.Resource
import io.moj.java.sdk.logging.Log
import io.moj.java.sdk.model.Trip
import io.moj.java.sdk.model.Vehicle
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.data.callback.DataPersistingCallback
import io.moj.mobile.android.motion.data.callback.EmptyCallback
import io.moj.mobile.android.motion.data.callback.PolylineDataPersistingCallback
import io.moj.mobile.android.motion.data.callback.SoundGeofenceStorageUpdateDataPersistingCallback
import io.moj.mobile.android.motion.data.callback.SoundVehicleStorageUpdateDataPersistingCallback
import io.moj.mobile.android.motion.data.loader.AssetDeviceMapLoaderCallbacks
import io.moj.mobile.android.motion.data.loader.TripLoaderCallbacks
import io.moj.mobile.android.motion.data.loader.TripPolylineLoaderCallbacks
import io.moj.mobile.android.motion.data.model.Asset
import io.moj.mobile.android.motion.data.model.AssetColor
import io.moj.mobile.android.motion.data.model.AssetDeviceMap
import io.moj.mobile.android.motion.data.model.Device
import io.moj.mobile.android.motion.data.model.DeviceConnection
import io.moj.mobile.android.motion.data.model.Geofence
import io.moj.mobile.android.motion.data.model.TripPolyline
import io.moj.mobile.android.motion.data.model.values.DisplayDetails
import io.moj.mobile.android.motion.helper.GoogleApiClientHelper
import io.moj.mobile.android.motion.helper.PermissionManager
import io.moj.mobile.android.motion.ui.features.common.roadside.RoadsideHomeData
import io.moj.mobile.android.motion.ui.features.common.roadside.RoadsideModel
import io.moj.mobile.android.motion.ui.features.vehicles.roadsideAssistance.AllStateUtils
import io.moj.mobile.android.motion.ui.features.vehicles.roadsideAssistance.CallAllstateHelper
import io.moj.mobile.android.motion.ui.home.contextualcard.RoadsideRequestOptionBottomSheetFragment
import io.moj.mobile.android.motion.ui.home.selector.AssetSelectorActivity
import io.moj.mobile.android.motion.ui.settings.cars.edit.image.CarImageSelectionFlowHelper
import io.moj.motion.base.core.shared.AddressNameTag
import io.moj.mobile.android.motion.ui.shared.AlertDialogFragment
import io.moj.mobile.android.motion.ui.shared.AssetStatus
import io.moj.mobile.android.motion.ui.shared.MapConfiguration
import io.moj.mobile.android.motion.ui.shared.PicassoLoadBubbleIconsTarget
import io.moj.mobile.android.motion.ui.shared.PicassoLoadTarget
import io.moj.mobile.android.motion.ui.shared.streetview.StreetViewActivity
import io.moj.mobile.android.motion.util.getDeviceConnectionList
import io.moj.mobile.android.motion.util.LocationUtils
import io.moj.mobile.android.motion.util.VehicleUtils
import io.moj.mobile.android.motion.util.extension.getApp
import io.moj.mobile.android.motion.util.extension.loadFrom
import io.moj.mobile.android.motion.util.extension.subscribeToUpdateService
import io.moj.mobile.android.motion.util.extension.unsubscribeFromUpdateService
import io.moj.mobile.module.utility.android.extension.TAG
import io.moj.mobile.module.utility.android.os.PermissionUtils
import io.moj.mobile.module.utility.android.view.SwipeRefreshLayoutUtils
import io.moj.motion.base.analytics.Event
import io.moj.motion.base.core.BaseActivity
import io.moj.motion.base.core.FullScreenFragment
import io.moj.motion.base.core.model.enums.AllstateRequestStatus
import io.moj.motion.base.core.model.vehicles.VehicleState
import io.moj.motion.base.core.model.vehicles.VehiclesStorage
import io.moj.motion.base.helper.ApptentiveEvent
import io.moj.motion.base.helper.ApptentiveManager
import io.moj.motion.base.helper.supportsRoadsideAssistance
import io.moj.motion.base.map.MapMarkerUtils
import io.moj.motion.base.preferences.Preference

import java.lang.ref.WeakReference
import java.util.HashMap

import kotlin.math.roundToInt

import org.koin.android.ext.android.get
import org.koin.android.ext.android.getKoin
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * The fragment is the listener for every presenter, loader and roadside callback it creates, so
 * all results come back to its methods. The presenters are built in onCreateView and the bottom
 * sheet in onViewCreated, and the lateinit fields below may only be read after those calls.
 */
class HomeFragment : HomeBaseMVVMFragment<HomeVM>(), AssetDeviceMapLoaderCallbacks.Listener,
    HomeNormalViewPresenter.OnClickListener, HomeToolbarPresenter.OnClickListener,
    TripPolylineLoaderCallbacks.Listener, TripLoaderCallbacks.Listener, PicassoLoadTarget.Callback,
    RoadsideModel.RoadsideModelContract, HomeMapPresenter.AssetSelectListener,
    HomeMapPresenter.OnInfoClickedListener, HomeMapPresenter.OnMapReadyListener, HomeMapPresenter.TouchListener,
    HomeMapPresenter.OnLocationStatusListener, FullScreenFragment {
    private lateinit var homeViewPresenter: HomeNormalViewPresenter
    private lateinit var homeToolbarPresenter: HomeToolbarPresenter
    private lateinit var mapPresenter: HomeMapPresenter
    private lateinit var overlay: View
    /**
     * Latest asset/device map from the view model. Asset selection results and roadside device
     * lookups resolve asset ids against it, so it is null until the first load arrives.
     */
    private var previousAssetDeviceMap: AssetDeviceMap? = null
    /**
     * Created lazily by the selectedAsset setter and registered as a lifecycle observer, so it
     * stays null when roadside assistance or the digital flow is off.
     */
    var roadsideModel: RoadsideModel? = null
    private lateinit var root: View
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    override val viewModel: HomeVM by sharedViewModel()

    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>
    /**
     * Accessor for other home components; valid only after onViewCreated has run.
     */
    internal fun getBottomSheetBehavior(): BottomSheetBehavior<View> = bottomSheetBehavior
    /**
     * Last slide offset reported for the sheet, from 0 when collapsed to 1 when expanded.
     * getCurrentPanelOffset and the global layout listener read it back.
     */
    private var currentPanelSlide: Float = 0.0f

    /**
     * Set only in onCreate, and only when the context supports roadside assistance. The Allstate
     * result branches in onActivityResult and onRequestPermissionsResult read it.
     */
    private lateinit var callAllstateHelper: CallAllstateHelper

    /**
     * Non-null only between onResume and onPause, so onPause can remove the same instance it
     * added.
     */
    private var bottomSheetViewLayoutListener: BottomSheetViewLayoutListener? = null

    /**
     * After any layout pass of the sheet while it is expanded, reapplies the stored slide offset
     * so the map top and overlay follow changes in the sheet's height. It is removed in
     * onDestroyView.
     */
    private val bottomSheetGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (view != null && bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                val bottomSheet = requireView().findViewById<FrameLayout>(R.id.vehicle_details_bottom_sheet)
                onPanelSlide(bottomSheet, currentPanelSlide)
            }
        }
    }


    /**
     * Every assignment stores the value and forwards it to the view model. When roadside
     * assistance and the digital flow are both enabled and the id changes, the roadside model is
     * created once and then told about the new asset.
     */
    private var selectedAsset: Asset? = null
        private set(value) {
            value?.let { asset ->
                val assetId = asset.id
                // A null asset, or one without an id, skips all roadside handling but is still
                // stored below.
                if (assetId != null &&
                    context?.supportsRoadsideAssistance() == true
                    && context?.resources?.getBoolean(R.bool.roadside_assistance_digital_flow_enabled) == true
                ) {
                    // Compares the new id with the previous value, so setting the same asset again
                    // does not notify the roadside model.
                    if (field?.id != value.id) {
                        // The model is built only on the first qualifying selection, using the
                        // device found for that asset in the latest map (which may be null). Later
                        // changes only update its selectedAsset.
                        if (roadsideModel == null) {
                            val deviceId =
                                previousAssetDeviceMap?.getDeviceWithAssetId(assetId)?.id
                            roadsideModel = RoadsideModel(
                                this@HomeFragment,
                                Pair(assetId, deviceId),
                                asset,
                                this@HomeFragment,
                            )
                            // Ties the model to the fragment lifecycle so it can start and stop
                            // its own work.
                            lifecycle.addObserver(roadsideModel as LifecycleObserver)
                        }
                        roadsideModel?.selectedAsset = value
                    }
                }
            }
            // Stored even when the roadside branch above was skipped.
            field = value
            viewModel.setSelectedAsset(field)
        }

    /**
     * Stays true until a load delivers a non-empty asset list. Until then, each load is treated as
     * the first: app readiness is signalled and the map selects the asset without animation.
     */
    private var assetDeviceMapFirstLoad = true

    /**
     * One Picasso target per asset id. Holding them here keeps each target referenced while its
     * images load.
     */
    private val imageTargetMap = HashMap<String, PicassoLoadBubbleIconsTarget<HomeFragment>>()

    /**
     * Last display details used per asset id. updateImagesInMap compares against it to reload
     * marker images only when something changed.
     */
    private val assetDisplayDetailsMap = HashMap<String, DisplayDetails>()

    /**
     * Id of the trip whose loaders are running. It is null when no trip is being followed.
     */
    private var lastTripId: String? = null

    /**
     * Main-thread handler used to post the delay dialog from roadside callbacks.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Shows the delay dialog with call, wait and cancel buttons. Its result returns as
     * REQUEST_CODE_EXPERIENCE_DELAY.
     */
    private val experiencingDelayDialogRunnable = Runnable {
        showAllstateDialog(
            R.string.home_allstate_experiencing_delays,
            R.string.home_allstate_experiencing_delays_msg,
            R.string.roadside_assistance_call_allstate,
            R.string.wait,
            R.string.home_allstate_cancel_request,
            REQUEST_CODE_EXPERIENCE_DELAY
        )
    }
    /**
     * Last geofences delivered by the loader, kept as passed to the map.
     */
    private var geofenceList: List<Geofence>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        get<ApptentiveManager>().engage(ApptentiveEvent.HOME_SCREEN)
        // callAllstateHelper is created only here, so on devices without roadside support it stays
        // uninitialized.
        if (context?.supportsRoadsideAssistance() == true) {
            callAllstateHelper = CallAllstateHelper(this)
        }
    }

    /**
     * Builds the three presenters over the inflated layout. The map starts at the coordinates
     * given in the arguments, or at the last known user position when they are missing.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        root = inflater.inflate(R.layout.fragment_home, container, false)

        // requireArguments throws when no Bundle was set, so the fragment must be created through
        // newInstance.
        val latitude: Double? = requireArguments().takeIf { it.containsKey(ARG_SELECTED_ASSET_LAT) }
            ?.getDouble(ARG_SELECTED_ASSET_LAT)
        val longitude: Double? = requireArguments().takeIf { it.containsKey(ARG_SELECTED_ASSET_LNG) }
            ?.getDouble(ARG_SELECTED_ASSET_LNG)
        // Both coordinates must be present. With only a latitude, for example, the list has one
        // element and latLng is null.
        val latLng =
            if (listOf(latitude, longitude).filterNotNull().size == 2) LatLng(
                latitude!!,
                longitude!!
            ) else null

        // User camera mode, with every camera move animated except the first.
        val mapConfig = MapConfiguration.Builder()
            .initialCamera(latLng ?: get<GoogleApiClientHelper>().lastUserLatLng)
            .cameraMode(MapConfiguration.AutoCameraMode.USER)
            .cameraAnimation(MapConfiguration.CameraAnimation.ALL_BUT_FIRST)
            .build()
        // The view presenter reads the current slide offset through this function reference rather
        // than a copied value.
        homeViewPresenter = HomeNormalViewPresenter(root, this, ::getCurrentPanelOffset)
        val toolbarView = root.findViewById<View>(R.id.container_toolbar_home)
        homeToolbarPresenter = HomeToolbarPresenter(toolbarView, this)
        mapPresenter = HomeMapPresenter(
            childFragmentManager,
            root.findViewById(R.id.container_map_and_navigation),
            this,
            this,
            mapConfig,
            homeViewPresenter,
            this, this, this
        )
        // Must run after the presenter is built and before the lifecycle forwards in onStart and
        // onResume.
        mapPresenter.onCreate()
        overlay = root.findViewById(R.id.overlay)
        swipeRefreshLayout = root.findViewById(R.id.refresh_layout)
        SwipeRefreshLayoutUtils.setColorScheme(swipeRefreshLayout)
        return root
    }

    /**
     * Supplies the live slide offset to HomeNormalViewPresenter.
     */
    private fun getCurrentPanelOffset(): Float {
        return currentPanelSlide
    }

    /**
     * Wires the bottom sheet to this fragment: slides go to onPanelSlide, state changes to
     * onPanelStateChanged, and layout passes to bottomSheetGlobalLayoutListener.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bottomSheetBehavior =
            BottomSheetBehavior.from<View>(requireView().findViewById(R.id.vehicle_details_bottom_sheet))
        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                onPanelSlide(bottomSheet, slideOffset)
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                onPanelStateChanged(newState)
            }
        })
        val bottomSheet = requireView().findViewById<FrameLayout>(R.id.vehicle_details_bottom_sheet)
        // Added here and removed in onDestroyView, so it lives exactly as long as the view.
        bottomSheet.viewTreeObserver.addOnGlobalLayoutListener(bottomSheetGlobalLayoutListener)

        // Puts VehicleDetailsFragment into the sheet container. replace drops any child that was
        // already there.
        initBottomSheet()
    }

    /**
     * Uses the child fragment manager so the details fragment follows this fragment's lifecycle.
     */
    private fun initBottomSheet() {
        val fragmentManager = childFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(
            io.moj.mobile.android.motion.generic.R.id.vehicle_details_bottom_sheet,
            VehicleDetailsFragment(),
            "VEHICLE_DETAILS_BOTTOM_SHEET_DIALOG_FRAGMENT_TAG"
        )
        fragmentTransaction.commit()
    }

    /**
     * Always collapses the sheet first, then applies the requested state after the platform short
     * animation time, or 200 ms when there is no context. Calling it with true from an expanded
     * sheet therefore collapses it and then expands it again.
     */
    internal fun changeVehicleBottomSheetState(shouldExpand: Boolean) {
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        val bottomSheet: View =
            requireView().findViewById<FrameLayout>(R.id.vehicle_details_bottom_sheet)
        val expandCollapse = {
            bottomSheetBehavior.state =
                if (shouldExpand) BottomSheetBehavior.STATE_EXPANDED else BottomSheetBehavior.STATE_COLLAPSED
        }
        // Posted on the sheet view, so the delayed change runs on the main thread once the current
        // frame is done.
        bottomSheet.postDelayed(
            expandCollapse,
            (context?.resources?.getInteger(android.R.integer.config_shortAnimTime) ?: 200).toLong()
        )
    }

    /**
     * Called when the map can be adjusted. It hides the progress view and treats the sheet as
     * fully expanded: slide offset 1 gives full overlay, and the map is told the state is
     * STATE_EXPANDED.
     */
    override fun onMapReadyToBeAdjusted() {
        requireView().findViewById<FrameLayout>(R.id.home_map_progress)?.visibility = View.GONE
        if (requireView().findViewById<FrameLayout?>(R.id.vehicle_details_bottom_sheet) != null) {
            onPanelSlide(
                requireView().findViewById<FrameLayout>(R.id.vehicle_details_bottom_sheet), 1f
            )
            mapPresenter.setPanelState(BottomSheetBehavior.STATE_EXPANDED)
        }
    }

    /**
     * Observes with the fragment as lifecycle owner, so updates stop while the fragment is
     * stopped.
     */
    override fun executeBindings(viewModel: HomeVM) {
        super.executeBindings(viewModel)
        viewModel.assetDeviceMap.observe(this) { assetDeviceMap ->
            onAssetDeviceMapLoaded(assetDeviceMap, assetDeviceMapFirstLoad)
            // Example: a first emission with no assets keeps the flag true, and the next emission
            // with two assets is still delivered as a first load, after which the flag becomes
            // false.
            assetDeviceMapFirstLoad = assetDeviceMapFirstLoad && assetDeviceMap?.assets.isNullOrEmpty()
        }
        // The sheet height is recalculated only when overview readiness becomes true.
        viewModel.overviewReady.observe(this, Observer {
            if (it) {
                adjustBottomViewHeight()
            }
        })
    }

    /**
     * Each child fragment attach re-applies the activity's cutout padding to the toolbar. This
     * expects the host to be a BaseActivity.
     */
    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        adjustPadding((activity as BaseActivity).getCutoutTopPadding())
    }

    override fun adjustPadding(cutoutTopPadding: Int) {
        homeToolbarPresenter.setCutoutTopPadding(cutoutTopPadding)
    }

    override fun onStart() {
        super.onStart()
        mapPresenter.onStart()
    }

    /**
     * Completed or cancelled requests clear the provider shown on the map. Any other status,
     * including null, is passed through unchanged.
     */
    override fun onAllstateLoaded(activeRequest: RoadsideHomeData?) {
        mapPresenter.setRoadsideAssistanceProvider(
            if (activeRequest?.status == AllstateRequestStatus.COMPLETED ||
                activeRequest?.status == AllstateRequestStatus.CANCELLED
            ) null
            else activeRequest
        )
    }

    /**
     * Skipped when the call dialog is already tracked by the dialog helper. showAllstateDialog
     * checks the fragment manager by the same tag as well.
     */
    override fun onExperiencingDelay() {
        if (dialogHelper!!.getDialog("TAG_CALL_ALLSTATE_DIALOG") == null) {
            handler.post(experiencingDelayDialogRunnable)
        }
    }

    /**
     * Each resume forwards to the map, subscribes to updates, asks for location permission if it
     * is missing, registers the GPS receiver, and adds a one-shot layout listener that resizes the
     * sheet. onPause undoes the receiver, the subscription and the listener.
     */
    override fun onResume() {
        super.onResume()
        (context?.getApp())?.onResumeHomeFragment(requireActivity())
        mapPresenter.onResume()
        subscribeToUpdateService()
        // The result arrives in onRequestPermissionsResult under REQUEST_CODE_PERMISSIONS.
        if (!PermissionUtils.hasLocationPermissions(requireActivity())) {
            get<PermissionManager>().request(
                this,
                REQUEST_CODE_PERMISSIONS,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
        }
        // Listens for GPS provider changes while the fragment is resumed
        context?.let { context ->
            context.registerReceiver(
                gpsLocationReceiver,
                IntentFilter(INTENT_ACTION_GPS_ENABLED).apply {
                    addCategory(Intent.CATEGORY_DEFAULT)
                })
        }
        // The settings check is skipped once the location resolution dialog has returned, because
        // onActivityResult sets this preference.
        if (context?.let { !Preference.DONT_SHOW_LOCATION_SERVICE_AGAIN.getBooleanValue(it, false) } == true) {
            checkLocationEnabled()
        }
        // The listener removes itself after its first layout pass with the coordinator present, so
        // the sheet is resized once per resume.
        val layoutListener = BottomSheetViewLayoutListener(this)
        bottomSheetViewLayoutListener = layoutListener
        requireView().findViewById<CoordinatorLayout>(R.id.home_coordinator_layout).viewTreeObserver.addOnGlobalLayoutListener(
            layoutListener
        )

        // Device info is requested only for a non-null, non-empty stored id.
        val uniqueId = Preference.FIREBASE_UUID.getValue(requireContext())
        if (uniqueId != null) {
            if (uniqueId.isNotEmpty()) {
                viewModel.getDeviceInfo(uniqueId)
            }
        }
    }

    /**
     * Opens street view at the marker's position and rotation. The title comes from the marker's
     * AddressNameTag name, then from the normalized vehicle name of the selected asset, then an
     * empty string.
     */
    override fun onInfoWindowClick(marker: Marker?) {
        val tag = (marker?.tag)
        var addressNameTag = (tag as? AddressNameTag)
        var name = addressNameTag?.name
        if (name == null) {
            name = VehicleUtils.normalizeVehicleName(
                requireContext(),
                selectedAsset?.vehicle?.vehicle
            )
        }
        if (name == null) {
            name = ""
        }
        marker?.hideInfoWindow()
        context?.let { context ->
            val intent = if (marker?.position != null) StreetViewActivity.newIntent(
                context,
                marker.position,
                marker.rotation,
                name
            ) else null
            startActivity(intent)
        }
    }

    /**
     * Ignored unless the fragment is resumed. The chosen asset id returns through onActivityResult
     * under REQUEST_CODE_ASSET_SELECTION.
     */
    override fun onSelectionClicked() {
        if (isResumed) {
            trackEvent(Event.HOME_SCREEN_DEVICE_SELECTOR_TAPPED)
            context?.let { context ->
                startActivityForResult(
                    AssetSelectorActivity.newIntent(
                        context
                    ), REQUEST_CODE_ASSET_SELECTION
                )
            }
        }
    }

    /**
     * Expects the host activity to be a HomeActivity.
     */
    override fun onMenuClicked() {
        trackEvent(Event.HOME_SCREEN_NAVIGATION_MENU_TAPPED)
        (activity as HomeActivity).onMenuPressed()
    }

    override fun onPause() {
        super.onPause()
        mapPresenter.onPause()
        requireView().findViewById<CoordinatorLayout>(R.id.home_coordinator_layout).viewTreeObserver.removeOnGlobalLayoutListener(
            bottomSheetViewLayoutListener
        )
        bottomSheetViewLayoutListener = null
        unsubscribeFromUpdateService()
        // Pairs with the registration in onResume.
        context?.unregisterReceiver(gpsLocationReceiver)
    }

    override fun onStop() {
        super.onStop()
        mapPresenter.onStop()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapPresenter.onLowMemory()
    }

    /**
     * Removes the listener added in onViewCreated, after the map presenter has torn down its view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mapPresenter.onDestroyView()
        requireView().findViewById<FrameLayout>(R.id.vehicle_details_bottom_sheet).viewTreeObserver.removeOnGlobalLayoutListener(
            bottomSheetGlobalLayoutListener
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapPresenter.onSaveInstanceState(outState)
    }

    /**
     * Dispatches results from screens and dialogs by the request codes in the companion. Codes not
     * listed are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CODE_ASSET_SELECTION -> {
                if (resultCode == Activity.RESULT_OK) {
                    // The id is looked up in the latest asset map. An id missing from that map
                    // leaves the selection unchanged.
                    val assetId = data?.getStringExtra("RESULT_KEY_ASSET_ID")
                    val asset = previousAssetDeviceMap?.getAsset(assetId)
                    if (asset != null) {
                        onSelectedAssetChanged(asset)
                        mapPresenter.selectAsset(
                            data!!.getStringExtra(
                                "RESULT_KEY_ASSET_ID"
                            ), false
                        )
                    }
                }
            }
            // Result of the roadside option sheet shown by the public doCancel.
            REQUEST_CODE_CANCEL_REQUEST -> {
                if (resultCode == Activity.RESULT_OK) {
                    doCancel()
                }
            }
            // RESULT_OK retries the Allstate call, and -2 cancels the current request. Any other
            // result, such as choosing wait, does nothing.
            REQUEST_CODE_EXPERIENCE_DELAY -> {
                when (resultCode) {
                    Activity.RESULT_OK -> callAllstateHelper.tryCallingAllstate()
                    -2 -> doCancel()
                }
            }
            REQUEST_CODE_CALL_ALLSTATE -> {
                if (resultCode == Activity.RESULT_OK) {
                    callAllstateHelper.tryCallingAllstate()
                }
            }
            // Handled whatever the result code is: closing the cancellation dialog stops polling
            // and removes the provider from the map.
            REQUEST_CODE_ALLSTATE_REQUEST_CANCELLED -> {
                roadsideModel?.stopAllstateRequestPolling()
                mapPresenter.setRoadsideAssistanceProvider(null)
            }
            // By now locationRequestSent is already true, so checkLocationEnabled sends no new
            // settings request and only refreshes the focus button.
            REQUEST_CODE_LOCATION_RESOLVE -> {
                context?.let {
                    Preference.DONT_SHOW_LOCATION_SERVICE_AGAIN.setValue(it, true)
                }
                checkLocationEnabled()
            }
        }
    }

    /**
     * Shows progress until onRequestCancelled dismisses it.
     */
    private fun doCancel() {
        dialogHelper?.showProgress(R.string.canceling)
        roadsideModel?.cancelCurrentRequest()
    }

    /**
     * Shows the roadside option sheet at most once at a time, found by its tag. Its cancel result
     * comes back as REQUEST_CODE_CANCEL_REQUEST and leads to the private doCancel.
     */
    fun doCancel(
        phoneNumber: String?,
        assetName: String?,
        isCancelAssistanceVisible: Boolean
    ) {
        if (parentFragmentManager.findFragmentByTag(
                RoadsideRequestOptionBottomSheetFragment.TAG
            ) == null
        ) {
            val message = getString(R.string.call_to, assetName)
            RoadsideRequestOptionBottomSheetFragment.newInstance(
                phoneNumber,
                message,
                isCancelAssistanceVisible
            ).apply {
                setTargetFragment(this@HomeFragment, REQUEST_CODE_CANCEL_REQUEST)
                show(this@HomeFragment.parentFragmentManager, RoadsideRequestOptionBottomSheetFragment.TAG)
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            REQUEST_CODE_PERMISSIONS -> {
                if (PermissionUtils.hasPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                    || (PermissionUtils.hasPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                            && PermissionUtils.isPermissionGranted(grantResults))
                ) {
                    homeViewPresenter.setUserFocusButtonVisibility(false)
                }
                // In every case the map config is rebuilt so its initial camera uses the latest
                // known user position.
                mapPresenter.setMapConfig(
                    mapPresenter.mapConfig.edit()
                        .initialCamera(get<GoogleApiClientHelper>().lastUserLatLng)
                        .build()
                )
            }
            // Permission result forwarded to the roadside call helper
            97 -> {
                Log.d(this.TAG, "Got unexpected permission result: $requestCode")
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
                callAllstateHelper.onRequestPermissionsResult(requestCode)
            }
            else -> {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    /**
     * Returns true and consumes the back press whenever the sheet is expanded, even when the
     * resource flag disables collapsing. It returns false otherwise.
     */
    override fun onBackPressed(): Boolean {
        return if (isPanelExpanded()) {
            if (resources.getBoolean(R.bool.home_sliding_panel_should_collapse_on_back_pressed)) {
                onPanelStateChanged(BottomSheetBehavior.STATE_COLLAPSED)
                changeVehicleBottomSheetState(false)
            }
            true
        } else false
    }

    /**
     * Starts the network sync for the given code. The responses are persisted by the callbacks,
     * and unknown codes do nothing.
     */
    override fun syncData(requestCode: Int) {
        when (requestCode) {
            REQUEST_CODE_API_GET_VEHICLE_GEOFENCES -> {
                get<MojioClient>().v2Api!!.getGeofences()
                    .enqueue(
                        DataPersistingCallback(
                            context,
                            this.TAG,
                            "GetGeofences"
                        )
                    )
            }
            // Reads two user storage keys, one for vehicle sounds and one for geofence sounds.
            // Both are skipped when no primary user is stored.
            REQUEST_CODE_API_GET_VEHICLE_SOUNDS -> {
                val userId = Preference.PRIMARY_USER.getValue(requireContext())
                if (userId != null) {
                    get<MojioClient>().v1Api!!
                        .getStorageValue(
                            Resource.USER.path,
                            userId,
                            "Motion.Sound.Vehicles"
                        )
                        .enqueue(
                            SoundVehicleStorageUpdateDataPersistingCallback(
                                requireContext(),
                                "Motion.Sound.Vehicles",
                                EmptyCallback<String>(
                                    context,
                                    this.TAG,
                                    "GetVehiclesSound"
                                )
                            )
                        )
                    get<MojioClient>().v1Api!!
                        .getStorageValue(
                            Resource.USER.path,
                            userId,
                            "Motion.Sound.Geofences"
                        )
                        .enqueue(
                            SoundGeofenceStorageUpdateDataPersistingCallback(
                                requireContext(),
                                "Motion.Sound.Geofences",
                                EmptyCallback<String>(
                                    context,
                                    this.TAG,
                                    "GetGeofenceSound"
                                )
                            )
                        )
                }
            }
        }
    }

    /**
     * A new session refreshes both geofences and sounds.
     */
    override fun onNewSession() {
        syncData(REQUEST_CODE_API_GET_VEHICLE_GEOFENCES)
        syncData(REQUEST_CODE_API_GET_VEHICLE_SOUNDS)
    }

    /**
     * While expanded, the navigation drawer is disabled, the overlay is fully opaque, and all map
     * buttons are hidden.
     */
    private fun onPanelExpanded() {
        getHomeActivity()?.enableNavDrawer(false)
        adjustOverlay(1f)
        requireView().findViewById<FloatingActionButton>(R.id.fab_street_view)?.hideFab()
        requireView().findViewById<FloatingActionButton>(R.id.fab_satellite_view)?.hideFab()
        requireView().findViewById<FloatingActionButton>(R.id.fab_focus)?.hideFab()
        requireView().findViewById<LinearLayout?>(R.id.container_home_fabs)?.visibility = View.GONE
    }

    /**
     * Restores the drawer and buttons. The focus button returns only when the map has a user
     * location and either fine or coarse location permission is held.
     */
    private fun onPanelCollapsed() {
        getHomeActivity()?.enableNavDrawer(true)
        adjustOverlay(0f)
        requireView().findViewById<FloatingActionButton>(R.id.fab_street_view)?.showFab()
        requireView().findViewById<FloatingActionButton>(R.id.fab_satellite_view)?.showFab()
        if (mapPresenter.userLocation != null
            && context?.let {
                PermissionUtils.hasPermission(it, Manifest.permission.ACCESS_FINE_LOCATION)
                        || PermissionUtils.hasPermission(it, Manifest.permission.ACCESS_COARSE_LOCATION)
            } == true
        ) {
            homeViewPresenter.setUserFocusButtonVisibility(true)
            requireView().findViewById<FloatingActionButton?>(R.id.fab_focus)?.showFab()
        } else {
            homeViewPresenter.setUserFocusButtonVisibility(false)
        }
        requireView().findViewById<LinearLayout?>(R.id.container_home_fabs)?.visibility =
            View.VISIBLE
    }

    /**
     * Touching an asset marker toggles the sheet: a sheet that is not expanded is expanded. An
     * expanded sheet is also not collapsed, so it is tracked and collapsed.
     */
    override fun onMapMarkerTouched(asset: Asset?, device: Device?) {
        if (asset != null) {
            if (!isPanelExpanded()) {
                changeVehicleBottomSheetState(true)
            } else if (!isPanelCollapsed()) {
                Event.HOME_SCREEN_MAP_FULLSCREEN_TAPPED.track(requireContext())
                changeVehicleBottomSheetState(false)
            }
        }
    }

    /**
     * Tapping empty map collapses the sheet unless it is already collapsed. States such as
     * dragging count as not collapsed.
     */
    override fun onMapNoMarkerTouched() {
        if (!isPanelCollapsed()) {
            Event.HOME_SCREEN_MAP_FULLSCREEN_TAPPED.track(requireContext())
            changeVehicleBottomSheetState(false)
        }
    }

    override fun isPanelExpanded(): Boolean {
        return bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED
    }

    override fun isPanelCollapsed(): Boolean {
        return bottomSheetBehavior.state == BottomSheetBehavior.STATE_COLLAPSED
    }

    /**
     * Stores the map, publishes the connected-device count, picks the selected asset, loads its
     * current trip, refreshes marker images, and hands the map to the presenter. On a first load
     * it also selects the asset on the map without animation.
     */
    override fun onAssetDeviceMapLoaded(assetDeviceMap: AssetDeviceMap?, isFirstLoad: Boolean) {
        // Stored first, so the selection code below and the roadside lookups see the new map.
        previousAssetDeviceMap = assetDeviceMap
        if (isFirstLoad) {
            context?.getApp()?.onAssetsReady(previousAssetDeviceMap)
        }
        // Counts connections in the CONNECTED state. A null map or list stores 0.
        Preference.CONNECTED_DEVICES_COUNT.setValue(
            requireContext(),
            assetDeviceMap?.getDeviceConnectionList(requireContext())?.filter { deviceConnection -> deviceConnection.connectionState == DeviceConnection.ConnectionState.CONNECTED }?.size
                ?: 0
        )

        // Prefers the asset id saved in preferences. When it is not in the map,
        // findNextBestAssetToSelect chooses one.
        var asset =
            context?.let { assetDeviceMap?.getAsset(Preference.SELECTED_ASSET.getValue(it)) }

        if (context == null || asset == null) {
            asset = findNextBestAssetToSelect(assetDeviceMap?.assets)
        }
        // Only treat it as a selection change when the asset id actually differs
        if (selectedAsset?.id != asset?.id && asset?.id != null) {
            onSelectedAssetChanged(asset)
        } else {
            this@HomeFragment.selectedAsset = asset
        }
        // currentAsset can be null when the selection has no match. VehicleState.fromVehicle then
        // gets null, and loadCurrentTrip ends any running trip.
        assetDeviceMap?.assets?.let { assets ->
            val currentAsset = assets.find { asset -> asset.id == selectedAsset?.id }
            loadCurrentTrip(currentAsset)
            Preference.VEHICLE_STATUS.setValue(
                requireContext(),
                VehicleState.fromVehicle(currentAsset?.vehicle?.vehicle).toString()
            )
        }
        // Runs on every load, but only changed assets are reloaded.
        updateImagesInMap(assetDeviceMap?.assets)
        mapPresenter.setAssetDeviceMap(assetDeviceMap, isFirstLoad)
        if (isFirstLoad) {
            mapPresenter.selectAsset(selectedAsset?.id, false)
        }
    }

    override fun onBtnReCenterClicked() {
        mapPresenter.zoomToSelectedAsset()
    }

    /**
     * Toggles the map type. The content description names the mode the next tap switches to: from
     * normal map it reads as satellite mode.
     */
    override fun onFabSatelliteViewClicked() {
        trackEvent(Event.HOME_SCREEN_SATELLITE_VIEW_TAPPED)
        mapPresenter.toggleSatelliteView()
        homeViewPresenter.setSatelliteMode(mapPresenter.mapType == GoogleMap.MAP_TYPE_SATELLITE)
        requireView().findViewById<FloatingActionButton>(R.id.fab_satellite_view).contentDescription =
            if (mapPresenter.mapType != GoogleMap.MAP_TYPE_SATELLITE)
                getString(R.string.accessibility_satellite_mode) else
                getString(R.string.accessibility_map_mode)
    }

    override fun onFabStreetViewClicked() {
        mapPresenter.onStreetFabClicked()
    }

    /**
     * A long press frames all assets. A short press centers on the user, or hides the button when
     * no user location is known.
     */
    override fun onFabFocusClicked(longClick: Boolean) {
        trackEvent(Event.HOME_SCREEN_GPS_LOCATE_TAPPED)
        if (longClick) {
            mapPresenter.zoomToAllAssets()
        } else {
            if (mapPresenter.userLocation != null) {
                mapPresenter.zoomToUser()
            } else {
                homeViewPresenter.setUserFocusButtonVisibility(false)
            }
        }
    }

    /**
     * Stores the offset for later re-application and moves the visible map area with the sheet's
     * top edge.
     */
    fun onPanelSlide(panel: View, slideOffset: Float) {
        currentPanelSlide = slideOffset
        // Height the sheet covers above the bottom of the root. Example: root height 2000 with the
        // panel top at 1400 gives 600.
        val mapTop =
            root.height - panel.top.toFloat()
        mapPresenter.onPanelSlide(mapTop)
        adjustOverlay(slideOffset)
    }

    /**
     * Fades the overlay in over the upper part of the slide. Example: offset 0.6 gives (0.6 - 0.2)
     * / 0.8 = 0.5. Offsets from 0.15 to 0.2 and below 0.15 give 0, and exactly 1 gives 1.
     */
    private fun adjustOverlay(slideOffset: Float) {
        when {
            slideOffset == 1f -> overlay.alpha = 1f
            slideOffset < 0.15f -> overlay.alpha = 0f
            slideOffset > 0.2f -> overlay.alpha = (slideOffset - 0.2f) / 0.8f
            else -> overlay.alpha = 0f
        }
    }

    /**
     * Every state goes to the view model and both presenters. Only collapsed and expanded also
     * update the drawer, overlay and buttons.
     */
    fun onPanelStateChanged(newState: Int) {
        viewModel.setPanelState(newState)
        when (newState) {
            BottomSheetBehavior.STATE_COLLAPSED -> {
                onPanelCollapsed()
            }
            BottomSheetBehavior.STATE_EXPANDED -> {
                onPanelExpanded()
            }
            else -> {
            }
        }
        homeViewPresenter.setPanelState(newState)
        mapPresenter.setPanelState(newState)
    }

    /**
     * After the polyline is drawn, the new-user car image flow is tried for the selected asset.
     * This expects that asset and its vehicle id to be non-null.
     */
    override fun onTripPolylineLoaded(tripId: String?, tripPolyline: TripPolyline?) {
        mapPresenter.setTripPolyline(tripPolyline)
        context?.let {
            CarImageSelectionFlowHelper.tryStartNewUserFlow(
                it,
                selectedAsset!!.vehicle!!.vehicle.id!!
            )
        }
    }

    override fun onTripLoaded(tripId: String?, trip: Trip?, isFirstLoad: Boolean) {
        viewModel.setCurrentTrip(trip)
    }

    /**
     * The refresh event is tracked only when the resource flag enables it.
     */
    override fun onGeofenceListLoaded(data: List<Geofence>?) {
        if (resources.getBoolean(R.bool.app_evaluate_refresh_rate_enabled)) {
            Event.APP_REFRESH_GEOFENCE_EVENT.track(requireContext())
        }
        geofenceList = data
        mapPresenter.setGeofences(geofenceList)
    }

    override fun onAssetSelectedFromMap(asset: Asset?) {
        onSelectedAssetChanged(asset)
    }

    /**
     * Called by the Picasso bubble target once an asset's marker bitmaps are ready.
     */
    override fun onBitmapsLoaded(asset: Asset, bitmapMap: HashMap<AssetStatus, Bitmap?>) {
        mapPresenter.loadBitmapsIntoMap(asset.id!!, bitmapMap)
    }

    override fun context(): Context? {
        return context
    }

    /**
     * Resets the filter scope and sheet, stores the new selection, and persists it when it differs
     * from the saved id. It notifies the roadside model, expands the sheet and tries the
     * existing-user image flow. The last call expects the asset and its vehicle id to be non-null.
     */
    private fun onSelectedAssetChanged(asset: Asset?) {
        // Removes the Koin scope named filter, so anything it held is rebuilt for the new
        // selection.
        requireContext().getApp()!!.getKoin().deleteScope("filter")
        changeVehicleBottomSheetState(false)
        selectedAsset = asset
        if (selectedAsset != null) {
            trackEvent(Event.HOME_SCREEN_CAR_DEVICE_ICON_TAPPED)
        }
        val selectedAssetId = selectedAsset?.id
        // A change of the saved id also sets the full-screen scan animation flag. Reselecting the
        // saved asset leaves both preferences as they are.
        if (Preference.SELECTED_ASSET.getValue(requireContext()) != selectedAssetId) {
            Preference.SHOW_VEHICLE_SCAN_FULL_SCREEN_ANIMATION.setValue(requireContext(),true)
            Preference.SELECTED_ASSET.setValue(requireContext(), selectedAsset?.id)
        }
        // Skipped when the roadside model already tracks this id, which is the case when the
        // setter above has just created it.
        if (selectedAssetId != null && selectedAssetId != roadsideModel?.selectedAsset?.id) {
            roadsideModel?.onAssetChanged(
                selectedAssetId,
                previousAssetDeviceMap?.getDeviceWithAssetId(selectedAssetId)?.id
            )
        }

        // Expand the bottom sheet for the newly selected asset
        changeVehicleBottomSheetState(true)
        CarImageSelectionFlowHelper.tryStartExistingUserFlow(
            requireContext(),
            selectedAsset!!.vehicle!!.vehicle.id!!
        )
    }

    /**
     * Follows a trip only while the vehicle is driving, online or offline, with a current trip id.
     * Each call re-fetches the polyline, but the loaders restart only when the trip id changes.
     * When driving stops after a trip was followed, the trip is ended.
     */
    private fun loadCurrentTrip(asset: Asset?) {
        val connectivityState = asset?.vehicle?.vehicle
        val vehicleState = VehicleState.fromVehicle(connectivityState)
        // currentTrip is read from the vehicle, so a driving vehicle without a trip id falls to
        // the completion branch.
        if (connectivityState?.currentTrip != null && (vehicleState == VehicleState.DRIVING || vehicleState == VehicleState.DRIVING_BUT_OFFLINE)) {
            get<MojioClient>().v2Api?.getTripPolyline(
                connectivityState.id, connectivityState.currentTrip!!
            )!!
                .enqueue(
                    PolylineDataPersistingCallback(
                        requireContext(),
                        connectivityState.currentTrip!!,
                        DataPersistingCallback(
                            requireContext(),
                            this.TAG,
                            "GetTripPolyline"
                        )
                    )
                )
            // The same trip on later loads keeps the running loaders. A new trip id restarts them
            // and is remembered.
            if (lastTripId != connectivityState.currentTrip) {
                restartTripLoaders(connectivityState)
                lastTripId = connectivityState.currentTrip
            }
        } else if (!(lastTripId.isNullOrEmpty())) {
            onTripCompleted(connectivityState)
        }
    }

    /**
     * Stops both trip loaders, clears the polyline and current trip, and resets lastTripId. This
     * runs whenever lastTripId was non-empty and the vehicle is no longer on a followed trip.
     */
    private fun onTripCompleted(vehicle: Vehicle?) {
        LoaderManager.getInstance(this).destroyLoader(LOADER_ID_TRIP_POLYLINE)
        LoaderManager.getInstance(this).destroyLoader(LOADER_ID_CURRENT_TRIP)
        // The view model is told the trip completed only for a known vehicle that no longer
        // reports a trip. A null vehicle, such as a deselected asset, only clears state.
        if (lastTripId != null) {
            if (vehicle != null && vehicle.currentTrip == null) {
                viewModel.setTripCompleted(vehicle.id)
            }
        }
        lastTripId = null
        mapPresenter.setTripPolyline(null)
        viewModel.setCurrentTrip(null)
    }

    /**
     * Needs a context and a non-null currentTrip. restartLoader discards any earlier loader with
     * the same id, so results from an older trip no longer arrive.
     */
    private fun restartTripLoaders(vehicle: Vehicle) {
        context?.let {
            LoaderManager.getInstance(this)
                .restartLoader(
                    LOADER_ID_TRIP_POLYLINE,
                    TripPolylineLoaderCallbacks.newArguments(
                        vehicle.currentTrip!!
                    ),
                    TripPolylineLoaderCallbacks(it, this@HomeFragment)
                )
            LoaderManager.getInstance(this)
                .restartLoader(
                    LOADER_ID_CURRENT_TRIP,
                    TripLoaderCallbacks.newArguments(
                        vehicle.currentTrip!!
                    ),
                    TripLoaderCallbacks(it, this@HomeFragment)
                )
        }
    }

    /**
     * Picks the asset with the latest contact time among those with a GPS-locked location. A null
     * contact time counts as 0, and ties keep the earlier asset. Example: times 5 and 9 with both
     * locked give the second, and with no locked asset the result is null.
     */
    private fun findNextBestAssetToSelect(assets: List<Asset>?): Asset? =
        assets?.fold<Asset, Asset?>(null) { result, asset ->
            val connectivityState =
                result?.lastContactTimeAsLong ?: 0
            if ((asset.lastContactTimeAsLong ?: 0) > connectivityState && asset.location != null
                && LocationUtils.isGPSLocked(asset.location!!)
            ) {
                asset
            } else {
                result
            }
        }

    /**
     * Sizes the bottom sheet to its visible content: the collapsed view, the overview menu, and
     * the anchored card container when the card pager is also visible. Nothing changes unless the
     * toolbar, coordinator and sheet are all present.
     */
    internal fun adjustBottomViewHeight() {
        if (requireView().findViewById<LinearLayout?>(R.id.home_toolbar) != null && requireView().findViewById<CoordinatorLayout?>(
                R.id.home_coordinator_layout
            ) != null && requireView().findViewById<FrameLayout?>(R.id.vehicle_details_bottom_sheet) != null
        ) {

            val toolbarHeight = requireView().findViewById<LinearLayout>(R.id.home_toolbar).height
            val coordinatorLayout =
                requireView().findViewById<CoordinatorLayout>(R.id.home_coordinator_layout)
            // Height the sheet may use below the toolbar. Example: coordinator 1800 and toolbar
            // 200 give 1600.
            val availableHeight = coordinatorLayout.height - toolbarHeight

            val bottomViewParams =
                requireView().findViewById<FrameLayout>(R.id.vehicle_details_bottom_sheet).layoutParams
            var collapsedViewHeight = 0

            if (requireView().findViewById<LinearLayout?>(R.id.container_collapsed_view) != null && requireView().findViewById<LinearLayout>(
                    R.id.container_collapsed_view
                ).visibility == View.VISIBLE
            ) {
                collapsedViewHeight =
                    requireView().findViewById<LinearLayout>(R.id.container_collapsed_view).height
            }
            var overviewMenuHeight = 0
            if (requireView().findViewById<RecyclerView?>(R.id.car_overview_menu) != null && requireView().findViewById<RecyclerView>(
                    R.id.car_overview_menu
                ).visibility == View.VISIBLE
            ) {
                overviewMenuHeight =
                    requireView().findViewById<RecyclerView>(R.id.car_overview_menu).height
            }
            var cardViewHeight = 0
            if (requireView().findViewById<LinearLayout?>(R.id.container_anchored_view) != null && requireView().findViewById<LinearLayout>(
                    R.id.container_anchored_view
                ).visibility == View.VISIBLE && requireView().findViewById<ViewPager?>(
                    R.id.contextual_cards_pager
                ) != null && requireView().findViewById<ViewPager>(
                    R.id.contextual_cards_pager
                ).visibility == View.VISIBLE
            ) {
                cardViewHeight =
                    requireView().findViewById<LinearLayout>(R.id.container_anchored_view).height
            }

            val totalChildHeight = collapsedViewHeight + overviewMenuHeight + cardViewHeight

            // On small screens, with less than the max panel height available, content taller than
            // the space is capped to the space. Otherwise the sheet only shrinks: content of 1200
            // with a current height of 1500 gives 1200, and a sheet that is already shorter is
            // left unchanged.
            if (availableHeight < resources.getDimension(R.dimen.home_sliding_panel_max_height)
                    .roundToInt() && totalChildHeight > availableHeight
            ) {
                bottomViewParams.height = availableHeight
                requireView().findViewById<FrameLayout>(R.id.vehicle_details_bottom_sheet).layoutParams =
                    bottomViewParams
            } else if (totalChildHeight < bottomViewParams.height) {
                bottomViewParams.height = totalChildHeight
                requireView().findViewById<FrameLayout>(R.id.vehicle_details_bottom_sheet).layoutParams =
                    bottomViewParams
            }
        }
    }

    /**
     * One-shot layout listener that holds the fragment weakly, so a pending listener does not keep
     * a destroyed fragment in memory.
     */
    private class BottomSheetViewLayoutListener(parent: HomeFragment) :
        ViewTreeObserver.OnGlobalLayoutListener {
        private val parentRef: WeakReference<HomeFragment> = WeakReference(parent)

        override fun onGlobalLayout() {
            parentRef.get()?.let {
                if (it.requireView().findViewById<CoordinatorLayout?>(R.id.home_coordinator_layout) != null) {
                    val bottomViewLayoutObserver =
                        it.requireView().findViewById<CoordinatorLayout>(R.id.home_coordinator_layout).viewTreeObserver
                    // Removes itself before resizing, so the height change does not trigger
                    // another pass.
                    bottomViewLayoutObserver?.removeOnGlobalLayoutListener(this)
                    it.adjustBottomViewHeight()
                }
            }
        }
    }

    /**
     * Ends the cancel flow started by doCancel: the progress is dismissed and a dialog with only a
     * close button is shown. Its result is REQUEST_CODE_ALLSTATE_REQUEST_CANCELLED.
     */
    override fun onRequestCancelled(requestID: String) {
        dialogHelper?.dismissProgress()
        showAllstateDialog(
            R.string.home_allstate_request_cancellation,
            R.string.home_allstate_request_cancellation_msg,
            0,
            R.string.close,
            0,
            REQUEST_CODE_ALLSTATE_REQUEST_CANCELLED
        )
        // Clears the stored dialog timing for this request and the selected vehicle.
        selectedAsset?.vehicle?.vehicle?.id?.let { vehicleId ->
            AllStateUtils.clearTimeToShowDialog(requireContext(), requestID, vehicleId)
        }
    }

    /**
     * Compares each asset's display details with the cached copy and starts a Picasso load for
     * those that differ. The profile image URL is taken from VehiclesStorage rather than from the
     * asset.
     */
    private fun updateImagesInMap(assets: List<Asset>?) {
        val selectedAssetId = Preference.SELECTED_ASSET.getValue(requireContext())
        // Sorting on a boolean puts the selected asset first, so its images load first. The other
        // assets keep their order because the sort is stable.
        val assetsByDistance = assets?.sortedByDescending { it.id == selectedAssetId }
        val assetsNeedingUpdate = mutableListOf<Asset>()
        assetsByDistance?.forEach { asset ->
            val assetDisplayDetails = asset.displayDetails ?: DisplayDetails()
            // Requires every asset to have an id.
            val carPortraitUrl =
                VehiclesStorage.getVehicle(asset.id!!)?.vehicleImage?.url
            val displayDetailsFromMap = assetDisplayDetailsMap[asset.id!!]
            // Any difference in image URL, portrait URL, color or icon marks the asset for reload,
            // and so does a missing cache entry.
            if (displayDetailsFromMap == null
                || displayDetailsFromMap.profileImageUrl != assetDisplayDetails.profileImageUrl
                || displayDetailsFromMap.profileImageUrl != carPortraitUrl
                || displayDetailsFromMap.color != assetDisplayDetails.color
                || displayDetailsFromMap.icon != assetDisplayDetails.icon
            ) {
                // Writes the portrait URL into both the new and the cached details, so the next
                // comparison matches.
                if (displayDetailsFromMap?.profileImageUrl != carPortraitUrl) {
                    assetDisplayDetails.profileImageUrl = carPortraitUrl
                    displayDetailsFromMap?.profileImageUrl = carPortraitUrl
                }

                // A stored entry is kept when the asset reports the default color
                if (displayDetailsFromMap == null || AssetColor.DEFAULT.key != assetDisplayDetails.color) {
                    assetDisplayDetailsMap[asset.id!!] = assetDisplayDetails
                }
                assetsNeedingUpdate.add(asset)
            }
        }
        // Each new target replaces the previous one for that asset, and the cached details drive
        // the load.
        for (asset in assetsNeedingUpdate) {
            imageTargetMap[asset.id!!] =
                PicassoLoadBubbleIconsTarget(
                    this@HomeFragment,
                    asset,
                    MapMarkerUtils.IconSize.LARGE,
                    true
                )
            picasso.loadFrom(
                assetDisplayDetailsMap[asset.id!!],
                imageTargetMap[asset.id!!]
            )
        }
    }

    /**
     * Shows one Allstate dialog at a time under a fixed tag, with this fragment as the target so
     * the button result comes back through onActivityResult with requestCode. A string id of 0 for
     * actionMsg or cancelRequestStrId leaves that button out.
     */
    private fun showAllstateDialog(
        @StringRes title: Int,
        @StringRes msg: Int,
        @StringRes actionMsg: Int,
        @StringRes quitMsg: Int,
        @StringRes cancelRequestStrId: Int,
        requestCode: Int,
    ) {
        if (parentFragmentManager.findFragmentByTag("TAG_CALL_ALLSTATE_DIALOG") == null) {
            val dialogFragment = AlertDialogFragment.newInstance(
                title, getString(msg), if (actionMsg == 0) null else getString(actionMsg),
                getString(quitMsg), if (cancelRequestStrId == 0) null else getString(cancelRequestStrId), false
            )
            dialogFragment.setTargetFragment(
                this@HomeFragment,
                requestCode
            )
            dialogFragment.show(parentFragmentManager, "TAG_CALL_ALLSTATE_DIALOG")
        }
    }

    /**
     * Request codes must stay distinct within each dispatcher: onActivityResult,
     * onRequestPermissionsResult and syncData each branch on them.
     */
    companion object {
        const val FABS_ANIMATION_TIME = 100L
        const val STATUS_BAR_HEIGHT = 24
        private const val REQUEST_CODE_API_GET_VEHICLE_GEOFENCES = 1
        private const val REQUEST_CODE_PERMISSIONS = 0
        private const val REQUEST_CODE_API_GET_VEHICLE_SOUNDS = 5
        private const val REQUEST_CODE_ASSET_SELECTION = 11
        private const val REQUEST_CODE_EXPERIENCE_DELAY = 12
        private const val REQUEST_CODE_CANCEL_REQUEST = 13
        private const val REQUEST_CODE_CALL_ALLSTATE = 14
        private const val REQUEST_CODE_ALLSTATE_REQUEST_CANCELLED = 15
        private const val REQUEST_CODE_LOCATION_RESOLVE = 16
        private const val ARG_SELECTED_ASSET_LAT = "ARG_SELECTED_ASSET_LAT"
        private const val ARG_SELECTED_ASSET_LNG = "ARG_SELECTED_ASSET_LNG"
        private const val LOADER_ID_TRIP_POLYLINE = 3
        private const val LOADER_ID_CURRENT_TRIP = 8
        private const val INTENT_ACTION_GPS_ENABLED = "android.location.GPS_ENABLED_CHANGE"
        val TAG: String = HomeFragment::class.java.simpleName

        /**
         * Gives the fragment an empty argument Bundle, so onCreateView falls back to the last user
         * position.
         */
        fun newInstance(): HomeFragment {
            return HomeFragment().apply {
                arguments = Bundle()
            }
        }

        /**
         * Both coordinates are stored, and onCreateView uses them as the initial camera.
         */
        fun newInstance(latitude: Double, longitude: Double): HomeFragment {
            return HomeFragment().apply {
                arguments = Bundle().apply {
                    putDouble(ARG_SELECTED_ASSET_LAT, latitude)
                    putDouble(ARG_SELECTED_ASSET_LNG, longitude)
                }
            }
        }
    }

    /**
     * Handles the location settings check. Only a resolvable RESOLUTION_REQUIRED failure shows the
     * system dialog, and only while the fragment is added. Its result comes back as
     * REQUEST_CODE_LOCATION_RESOLVE.
     */
    private val onLocationRequestCompleteListener =
        OnCompleteListener<LocationSettingsResponse> {
            // Set again here, so a check that completes also blocks further requests.
            locationRequestSent = true
            try {
                // The response itself is not used
                it.getResult(ApiException::class.java)
            } catch (apiException: ApiException) {
                when (apiException.statusCode) {
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                        if (apiException is ResolvableApiException) {
                            // Show the resolution dialog; the result is handled in onActivityResult()
                            try {
                                if (isAdded) {
                                    startIntentSenderForResult(
                                        apiException.resolution.intentSender,
                                        REQUEST_CODE_LOCATION_RESOLVE,
                                        null,
                                        0, 0, 0, null
                                    )
                                }
                            } catch (ignored: IntentSender.SendIntentException) {
                            }
                        }
                    }
                }
            }
        }

    /**
     * Sends at most one settings request for each fragment instance, and only when a location
     * permission is held and location is off. The focus button follows the current location state,
     * and is hidden without permission.
     */
    private fun checkLocationEnabled() {
        context?.let { ctx ->
            if (PermissionUtils.hasPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) || PermissionUtils.hasPermission(
                    ctx,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            ) {
                val isLocationEnabled = LocationUtils.isLocationManagerEnabled(ctx)
                // locationRequestSent is set before the async call, so a second resume while the
                // check is pending does not send another request.
                if (!locationRequestSent && !isLocationEnabled) {
                    locationRequestSent = true
                    val settingsBuilder = LocationSettingsRequest.Builder().addLocationRequest(
                        LocationRequest.create().setNumUpdates(1)
                    )
                    LocationServices.getSettingsClient(requireActivity())
                        .checkLocationSettings(settingsBuilder.build())
                        .addOnCompleteListener(onLocationRequestCompleteListener)
                }
                homeViewPresenter.setUserFocusButtonVisibility(isLocationEnabled)
            } else {
                homeViewPresenter.setUserFocusButtonVisibility(false)
            }
        }
    }

    /**
     * Only ever set to true, so it lasts for the fragment instance.
     */
    private var locationRequestSent: Boolean = false

    /**
     * Registered only between onResume and onPause. It reads the enabled extra, which defaults to
     * false, and a disabled GPS both hides the focus button and clears the user location on the
     * map.
     */
    private val gpsLocationReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action != null && action.matches(Regex(INTENT_ACTION_GPS_ENABLED))) {
                val isEnabled = intent.getBooleanExtra("enabled", false)
                if (isEnabled) {
                    homeViewPresenter.setUserFocusButtonVisibility(true)
                } else {
                    homeViewPresenter.setUserFocusButtonVisibility(false)
                    mapPresenter.setUserLocation(null)
                }
            }
        }
    }

    /**
     * Status reported by the map presenter drives the same button as the GPS receiver.
     */
    override fun onLocationStatusChanged(isEnabled: Boolean) {
        homeViewPresenter.setUserFocusButtonVisibility(isEnabled)
    }

    /**
     * Injected lazily on first use in updateImagesInMap.
     */
    private val picasso: Picasso by inject()
}
