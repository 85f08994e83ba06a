/*
 * Keeps the latest assets, selection, trip, roadside provider, geofences and marker bitmaps in
 * fields, and redraws the matching map objects from those fields. Setters may run before the
 * GoogleMap exists: every draw method returns early while map is null, and onMapReady replays all
 * four draws once the map arrives. The host must call onCreate to request the map and then forward
 * its lifecycle calls. Camera changes go through moveCamera, which reads the configuration to
 * choose between a jump and an animation. Marker taps are traced back to asset ids through
 * assetMarkers.
 */
package io.moj.mobile.android.motion.ui.home

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.maps.android.PolyUtil
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.model.Asset
import io.moj.mobile.android.motion.data.model.AssetDeviceMap
import io.moj.mobile.android.motion.data.model.Device
import io.moj.mobile.android.motion.data.model.Geofence
import io.moj.mobile.android.motion.data.model.TripPolyline
import io.moj.mobile.android.motion.ui.features.common.roadside.RoadsideHomeData
import io.moj.mobile.android.motion.ui.shared.AssetStatus
import io.moj.mobile.android.motion.ui.shared.MapConfiguration
import io.moj.motion.base.core.shared.TouchableGoogleMapFragment
import io.moj.mobile.android.motion.util.LocationUtils
import io.moj.mobile.android.motion.util.VehicleUtils
import io.moj.mobile.module.utility.android.os.PermissionUtils
import io.moj.motion.base.core.model.vehicles.VehicleState
import io.moj.motion.base.core.shared.AddressNameTag

/**
 * The home map: one marker per located asset (with the icons the fragment loads for it), the
 * current trip's route, the roadside provider's position and the user's own location. It follows
 * the configuration's camera rules and reports marker and map taps, camera moves and location
 * availability to its listeners. The map fragment's lifecycle is driven by the host fragment.
 */
class HomeMapPresenter(
    fragmentManager: FragmentManager,
    mapAndNavigationContainer: View,
    private val assetSelectListener: AssetSelectListener,
    private val infoClickedListener: OnInfoClickedListener,
    mapConfig: MapConfiguration,
    private val cameraMoveListener: OnCameraMoveListener,
    private val mapReadyListener: OnMapReadyListener,
    private val touchListener: TouchListener,
    private val locationStatusListener: OnLocationStatusListener
) : OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener,
    GoogleMap.OnInfoWindowClickListener, GoogleMap.OnCameraMoveListener {

    /**
     * Called only when a marker tap changes the selection; the asset is null if the current
     * assetDeviceMap no longer holds that id.
     */
    interface AssetSelectListener {
        fun onAssetSelectedFromMap(asset: Asset?)
    }

    interface OnInfoClickedListener {
        fun onInfoWindowClick(marker: Marker?)
    }

    /**
     * Called on every camera move once onMapReady has registered this presenter.
     */
    interface OnCameraMoveListener {
        /**
         * [currentAssetVisible] tells whether the selected asset is still on screen.
         */
        fun onCameraMove(currentAssetVisible: Boolean)
    }

    /**
     * Called at the end of each onMapReady, after every layer has been drawn.
     */
    interface OnMapReadyListener {
        fun onMapReadyToBeAdjusted()
    }

    /**
     * onMapMarkerTouched runs on every asset marker tap, including a repeat tap on the selected
     * one; onMapNoMarkerTouched runs on taps on the bare map.
     */
    interface TouchListener {
        fun onMapMarkerTouched(asset: Asset?, device: Device?)
        fun onMapNoMarkerTouched()
        fun isPanelExpanded(): Boolean
        fun isPanelCollapsed(): Boolean
    }

    /**
     * Reported on every setUserLocation call, so each location fix sends true again.
     */
    interface OnLocationStatusListener {
        fun onLocationStatusChanged(isEnabled: Boolean)
    }

    private val context: Context = mapAndNavigationContainer.context
    private val mapView: View = mapAndNavigationContainer.findViewById(R.id.container_map)
    private val mapFragment: TouchableGoogleMapFragment
    /**
     * Null until onMapReady; each method that needs the map returns early or does nothing until
     * then.
     */
    private var map: GoogleMap? = null

    private var currentMapConfig: MapConfiguration = mapConfig
    private var currentUserLocation: LatLng? = null
    private var assetDeviceMap: AssetDeviceMap? = null
    private var selectedAssetId: String? = null
    private var tripPolyline: TripPolyline? = null
    private var roadsideProvider: RoadsideHomeData? = null
    private var geofences: List<Geofence>? = null
    /**
     * Null until the first setPanelState, so that first call always counts as a change.
     */
    private var panelState: Int? = null
    /**
     * Stored so that onMapReady can apply padding from a panel slide that happened before the map
     * was ready.
     */
    private var bottomPadding = 0
    /**
     * Used by ALL_BUT_FIRST so that only the first executed camera move jumps.
     */
    private var firstCameraMoveDone = false

    /**
     * Keyed by asset id; onMarkerClick searches the values to recover the id of a tapped marker.
     */
    private val assetMarkers = HashMap<String, Marker>()
    /**
     * Per asset id, one icon per status, filled by loadBitmapsIntoMap and read by iconFor.
     */
    private val assetBitmaps = HashMap<String, HashMap<AssetStatus, Bitmap?>>()
    private var tripLine: Polyline? = null
    private val geofenceCircles = ArrayList<Circle>()
    private var providerMarker: Marker? = null
    /**
     * Kept so that a toggle made before onMapReady still applies to the map.
     */
    private var currentMapType = GoogleMap.MAP_TYPE_NORMAL

    init {
        val initialCamera = mapConfig.initialCamera
        // With an initial camera, the map opens on that point at zoom 15; otherwise it opens at
        // the map's default position.
        mapFragment = if (initialCamera == null) {
            TouchableGoogleMapFragment.newInstance()
        } else {
            TouchableGoogleMapFragment.newInstance(
                GoogleMapOptions().camera(CameraPosition.Builder().target(initialCamera).zoom(DEFAULT_ZOOM).build())
            )
        }
        // replace swaps out whatever fragment the container holds, and commit runs the transaction
        // asynchronously.
        fragmentManager.beginTransaction().replace(mapView.id, mapFragment, MAP_FRAGMENT_TAG).commit()
    }

    val mapConfig: MapConfiguration
        get() = currentMapConfig

    /**
     * Only USER mode moves the camera at once. ASSETS and ROADSIDE wait for their data setters,
     * and moveCamera does nothing before the map is ready.
     */
    fun setMapConfig(mapConfig: MapConfiguration) {
        currentMapConfig = mapConfig
        if (mapConfig.autoCameraMode == MapConfiguration.AutoCameraMode.USER) {
            mapConfig.initialCamera?.let { moveCamera(CameraUpdateFactory.newLatLngZoom(it, DEFAULT_ZOOM)) }
        }
    }

    /**
     * The user's last known position on the map; null while unknown or when location is off.
     */
    val userLocation: LatLng?
        get() = currentUserLocation

    /**
     * Notifies the listener even when the value is unchanged.
     */
    fun setUserLocation(location: LatLng?) {
        currentUserLocation = location
        locationStatusListener.onLocationStatusChanged(location != null)
    }

    val mapType: Int
        get() = currentMapType

    /**
     * Until this is called, onMapReady never runs and every draw stays a no-op.
     */
    fun onCreate() {
        mapFragment.getMapAsync(this)
    }

    fun onStart() {
        mapFragment.onStart()
    }

    /**
     * Re-runs the permission check, so location access granted since the last check takes effect
     * here.
     */
    fun onResume() {
        mapFragment.onResume()
        enableMyLocation()
    }

    fun onPause() {
        mapFragment.onPause()
    }

    fun onStop() {
        mapFragment.onStop()
    }

    fun onLowMemory() {
        mapFragment.onLowMemory()
    }

    fun onDestroyView() {
        // the map fragment may throw while it is being destroyed along with its host
        try {
            mapFragment.onDestroyView()
        } catch (e: NullPointerException) {
        }
    }

    fun onSaveInstanceState(outState: Bundle) {
        mapFragment.onSaveInstanceState(outState)
    }

    /**
     * Applies the state that setters stored before the map existed: the type, the padding, then
     * every layer. The ready listener runs last, so it sees everything already drawn.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap.apply {
            mapType = currentMapType
            uiSettings.isMapToolbarEnabled = false
            uiSettings.isMyLocationButtonEnabled = false
            uiSettings.isTiltGesturesEnabled = false
            setOnMarkerClickListener(this@HomeMapPresenter)
            setOnMapClickListener(this@HomeMapPresenter)
            setOnInfoWindowClickListener(this@HomeMapPresenter)
            setOnCameraMoveListener(this@HomeMapPresenter)
            setPadding(0, 0, 0, bottomPadding)
        }
        enableMyLocation()
        drawAssets()
        drawTripPolyline()
        drawRoadsideProvider()
        drawGeofences()
        mapReadyListener.onMapReadyToBeAdjusted()
    }

    @SuppressLint("MissingPermission")
    @Suppress("DEPRECATION")
    private fun enableMyLocation() {
        // Either fine or coarse permission is enough. Without either, the location layer stays off
        // and userLocation keeps its last value.
        val map = map ?: return
        val hasPermission = PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ||
                PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
        if (hasPermission) {
            map.isMyLocationEnabled = true
            map.setOnMyLocationChangeListener { location ->
                val firstFix = currentUserLocation == null
                setUserLocation(LatLng(location.latitude, location.longitude))
                if (firstFix && currentMapConfig.autoCameraMode == MapConfiguration.AutoCameraMode.USER &&
                    selectedAssetId == null
                ) {
                    zoomToUser()
                }
            }
        }
    }

    /**
     * Only the first load with nothing selected in ASSETS mode frames the assets; later loads
     * redraw markers without moving the camera.
     */
    fun setAssetDeviceMap(assetDeviceMap: AssetDeviceMap?, isFirstLoad: Boolean) {
        this.assetDeviceMap = assetDeviceMap
        drawAssets()
        if (isFirstLoad && selectedAssetId == null &&
            currentMapConfig.autoCameraMode == MapConfiguration.AutoCameraMode.ASSETS
        ) {
            zoomToAllAssets()
        }
    }

    /**
     * Makes the asset the selected one and centres it; an unknown id only clears the selection.
     */
    fun selectAsset(assetId: String?, animate: Boolean) {
        // The redraw runs first so the new selection already has the raised z-index. This move
        // follows the animate argument, not the configuration, and leaves firstCameraMoveDone
        // untouched.
        selectedAssetId = assetId
        drawAssets()
        assetLatLng(assetDeviceMap?.getAsset(assetId))?.let { latLng ->
            val update = CameraUpdateFactory.newLatLngZoom(latLng, DEFAULT_ZOOM)
            if (animate) map?.animateCamera(update) else map?.moveCamera(update)
        }
    }

    /**
     * Does nothing without a selection or when the selected asset has no position.
     */
    fun zoomToSelectedAsset() {
        assetLatLng(assetDeviceMap?.getAsset(selectedAssetId))?.let {
            moveCamera(CameraUpdateFactory.newLatLngZoom(it, DEFAULT_ZOOM))
        }
    }

    /**
     * Frames every located asset, and the user when known; a single point is centred instead.
     */
    fun zoomToAllAssets() {
        // Assets without a position are dropped. For example, two located assets plus a known user
        // give three points, framed by bounds. No assets with a known user give one point, centred
        // at zoom 15.
        val points = assetDeviceMap?.assets?.mapNotNull { assetLatLng(it) }.orEmpty() + listOfNotNull(currentUserLocation)
        when {
            points.isEmpty() -> return
            points.size == 1 -> moveCamera(CameraUpdateFactory.newLatLngZoom(points.first(), DEFAULT_ZOOM))
            else -> {
                // This branch always has at least two points, so the builder has something to
                // include.
                val bounds = LatLngBounds.builder().apply { points.forEach { include(it) } }.build()
                val padding = context.resources.getDimensionPixelSize(R.dimen.home_map_bounds_padding)
                moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding))
            }
        }
    }

    fun zoomToUser() {
        currentUserLocation?.let { moveCamera(CameraUpdateFactory.newLatLngZoom(it, DEFAULT_ZOOM)) }
    }

    fun toggleSatelliteView() {
        // Flips between satellite and normal. Without a map, the value is only stored until
        // onMapReady.
        currentMapType = if (currentMapType == GoogleMap.MAP_TYPE_SATELLITE) GoogleMap.MAP_TYPE_NORMAL else GoogleMap.MAP_TYPE_SATELLITE
        map?.mapType = currentMapType
    }

    /**
     * Opens the selected asset's info window; tapping it leads to street view.
     */
    fun onStreetFabClicked() {
        // Does nothing when the selection has no marker.
        assetMarkers[selectedAssetId]?.showInfoWindow()
    }

    /**
     * [mapTop] is how much of the map the sliding panel covers, in pixels; the map keeps its
     * content above it.
     */
    fun onPanelSlide(mapTop: Float) {
        // Negative values clamp to 0, and toInt truncates, so 312.7 becomes 312 pixels.
        bottomPadding = mapTop.toInt().coerceAtLeast(0)
        map?.setPadding(0, 0, 0, bottomPadding)
    }

    /**
     * Centres the selected asset when the panel settles expanded.
     */
    fun setPanelState(newState: Int) {
        // Reporting the same state again does not re-zoom. Whether the panel is expanded comes
        // from the touch listener, not from newState.
        val changed = panelState != newState
        panelState = newState
        if (changed && touchListener.isPanelExpanded()) {
            zoomToSelectedAsset()
        }
    }

    /**
     * Null removes the drawn route.
     */
    fun setTripPolyline(tripPolyline: TripPolyline?) {
        this.tripPolyline = tripPolyline
        drawTripPolyline()
    }

    /**
     * Draws each geofence as the circle it watches.
     */
    fun setGeofences(geofences: List<Geofence>?) {
        this.geofences = geofences
        drawGeofences()
    }

    /**
     * Shows where the roadside provider is, or removes it for null.
     */
    fun setRoadsideAssistanceProvider(roadsideHomeData: RoadsideHomeData?) {
        roadsideProvider = roadsideHomeData
        drawRoadsideProvider()
        // In ROADSIDE mode, the camera follows every update that carries a provider location, not
        // just the first one.
        if (roadsideHomeData?.providerLocation != null &&
            currentMapConfig.autoCameraMode == MapConfiguration.AutoCameraMode.ROADSIDE
        ) {
            moveCamera(CameraUpdateFactory.newLatLngZoom(roadsideHomeData.providerLocation, DEFAULT_ZOOM))
        }
    }

    /**
     * Replaces the asset's whole status-to-bitmap map, then redraws every marker.
     */
    fun loadBitmapsIntoMap(assetId: String, bitmapMap: HashMap<AssetStatus, Bitmap?>) {
        assetBitmaps[assetId] = bitmapMap
        drawAssets()
    }

    override fun onMarkerClick(marker: Marker): Boolean {
        // A marker that is not an asset's, such as the provider pin, is ignored. Returning false
        // in both paths keeps the map's default tap handling (centring the marker and opening its
        // info window).
        val assetId = assetMarkers.entries.firstOrNull { it.value == marker }?.key ?: return false
        val asset = assetDeviceMap?.getAsset(assetId)
        // A repeat tap on the selected asset skips the select listener but still reaches the touch
        // listener.
        if (assetId != selectedAssetId) {
            selectedAssetId = assetId
            drawAssets()
            assetSelectListener.onAssetSelectedFromMap(asset)
        }
        touchListener.onMapMarkerTouched(asset, assetDeviceMap?.getDeviceWithAssetId(assetId))
        return false
    }

    override fun onMapClick(latLng: LatLng) {
        touchListener.onMapNoMarkerTouched()
    }

    override fun onInfoWindowClick(marker: Marker) {
        infoClickedListener.onInfoWindowClick(marker)
    }

    override fun onCameraMove() {
        val map = map ?: return
        val selected = assetLatLng(assetDeviceMap?.getAsset(selectedAssetId))
        // False when nothing is selected or the selected asset has no position.
        val visible = selected != null && map.projection.visibleRegion.latLngBounds.contains(selected)
        cameraMoveListener.onCameraMove(visible)
    }

    /**
     * ALL always animates. ALL_BUT_FIRST jumps on the first executed move and animates after it.
     * Any other mode always jumps. The flag is set only when a map exists, so moves made before
     * the map is ready do not count.
     */
    private fun moveCamera(update: CameraUpdate) {
        val map = map ?: return
        val animate = when (currentMapConfig.cameraAnimation) {
            MapConfiguration.CameraAnimation.ALL -> true
            MapConfiguration.CameraAnimation.ALL_BUT_FIRST -> firstCameraMoveDone
            else -> false
        }
        firstCameraMoveDone = true
        if (animate) map.animateCamera(update) else map.moveCamera(update)
    }

    /**
     * Null for a null asset or a location that LocationUtils cannot convert.
     */
    private fun assetLatLng(asset: Asset?): LatLng? =
        LocationUtils.fromMojioLocation(asset?.location)?.toLatLng()

    /**
     * Adds, moves and re-icons the asset markers; assets that are gone or have no position lose
     * theirs. With the selected-asset draw mode only the selected asset is shown.
     */
    private fun drawAssets() {
        val map = map ?: return
        val assets = assetDeviceMap?.assets.orEmpty().filter { asset ->
            asset.id != null && assetLatLng(asset) != null
        }
        val shownIds = assets.mapNotNull { it.id }.toSet()
        // The filter builds a separate list of stale ids before removing them, so assetMarkers is
        // not changed while it is being iterated. Markers are dropped for assets that are gone or
        // have lost their position.
        assetMarkers.keys.filter { it !in shownIds }.forEach { assetMarkers.remove(it)?.remove() }

        assets.forEach { asset ->
            val assetId = asset.id!!
            val latLng = assetLatLng(asset)!!
            val tag = AddressNameTag(
                LocationUtils.formatAddress(asset.location),
                VehicleUtils.normalizeVehicleName(context, asset.vehicle?.vehicle)
            )
            // Reuses the asset's marker or adds one anchored at its bottom centre. If addMarker
            // gives null, this asset is skipped and nothing is stored.
            val marker = assetMarkers[assetId] ?: map.addMarker(
                MarkerOptions().position(latLng).anchor(0.5f, 1f)
            )?.also { assetMarkers[assetId] = it } ?: return@forEach
            marker.position = latLng
            marker.tag = tag
            marker.title = tag.name
            marker.snippet = tag.address
            // The selected asset sits at z 1, above the others at 0.
            marker.zIndex = if (assetId == selectedAssetId) SELECTED_Z_INDEX else 0f
            // Until bitmaps are loaded, the marker keeps its current icon, which is the default
            // pin for a new marker.
            iconFor(asset)?.let { marker.setIcon(BitmapDescriptorFactory.fromBitmap(it)) }
        }
    }

    private fun iconFor(asset: Asset): Bitmap? {
        val bitmaps = assetBitmaps[asset.id] ?: return null
        // Driving maps to DRIVING, parked to ONLINE, and any other state to OFFLINE. A missing
        // bitmap for that status falls back to the ONLINE one, and the result is null if that is
        // missing too.
        val status = when (VehicleState.fromVehicle(asset.vehicle?.vehicle)) {
            VehicleState.DRIVING -> AssetStatus.DRIVING
            VehicleState.PARKED -> AssetStatus.ONLINE
            else -> AssetStatus.OFFLINE
        }
        return bitmaps[status] ?: bitmaps[AssetStatus.ONLINE]
    }

    private fun drawTripPolyline() {
        val map = map ?: return
        // The old line is always removed first, so at most one route is on the map.
        tripLine?.remove()
        tripLine = null
        val encoded = tripPolyline?.polyline?.polyline ?: return
        // Decodes the Google encoded polyline format; an empty result draws no line.
        val points = PolyUtil.decode(encoded)
        if (points.isNotEmpty()) {
            tripLine = map.addPolyline(
                PolylineOptions().addAll(points).color(TRIP_LINE_COLOR).width(
                    context.resources.getDimension(R.dimen.home_map_trip_line_width)
                )
            )
        }
    }

    private fun drawGeofences() {
        val map = map ?: return
        // Every circle is rebuilt on each call. Geofences lacking a region, latitude or longitude
        // are skipped, and a missing radius draws a 0 m circle.
        geofenceCircles.forEach { it.remove() }
        geofenceCircles.clear()
        geofences.orEmpty().forEach { geofence ->
            val region = geofence.region ?: return@forEach
            val lat = region.lat ?: return@forEach
            val lng = region.lng ?: return@forEach
            geofenceCircles += map.addCircle(
                CircleOptions().center(LatLng(lat, lng)).radius(region.radius ?: 0.0)
                    .strokeColor(TRIP_LINE_COLOR).fillColor(GEOFENCE_FILL_COLOR)
            )
        }
    }

    private fun drawRoadsideProvider() {
        val map = map ?: return
        // The pin is replaced on every call. A missing name falls back to a generic string, and
        // the azure default pin sets it apart from asset icons.
        providerMarker?.remove()
        providerMarker = null
        val provider = roadsideProvider ?: return
        val location = provider.providerLocation ?: return
        providerMarker = map.addMarker(
            MarkerOptions()
                .position(location)
                .title(provider.providerName ?: context.getString(R.string.roadside_assistance_unknown))
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
        )
    }

    companion object {
        private const val MAP_FRAGMENT_TAG = "HOME_MAP_FRAGMENT"
        /**
         * The zoom used for every single-point camera move.
         */
        private const val DEFAULT_ZOOM = 15f
        private const val SELECTED_Z_INDEX = 1f
        private val TRIP_LINE_COLOR = Color.rgb(0x21, 0x96, 0xF3)
        /**
         * The same blue as the route, with alpha 0x33 (51 of 255), so geofences are filled at
         * about 20% opacity.
         */
        private val GEOFENCE_FILL_COLOR = Color.argb(0x33, 0x21, 0x96, 0xF3)
    }
}
