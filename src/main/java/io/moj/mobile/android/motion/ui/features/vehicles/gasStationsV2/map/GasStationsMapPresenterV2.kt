/*
 * Drives the gas station map. onCreate reuses or adds the map fragment and asks for the map
 * asynchronously. Until onMapReady stores it, setGasStations and drawAssets do nothing. Once
 * ready, camera, marker and map-tap events go to the MapCallback, and onMapReadyToGetData tells
 * the owner to load stations. Station markers are kept keyed by Marker so taps and bottom-sheet
 * picks can be matched to a station. Vehicle markers are rebuilt from the asset map and the
 * per-asset bitmaps. centerSearch and cameraZoom are written to the saved state.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.map

import android.graphics.Bitmap
import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import io.moj.mobile.android.motion.data.model.AssetDeviceMap
import io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.GasStationsFilter
import io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.list.PriceIndicator
import io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.list.PriceSummary
import io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.price
import io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.priceFormatted
import io.moj.mobile.android.motion.ui.shared.AssetStatus
import io.moj.mobile.android.motion.ui.shared.MapConfiguration
import io.moj.motion.base.core.shared.TouchableGoogleMapFragment
import io.moj.mobile.android.motion.util.LocationUtils
import io.moj.motion.base.core.model.opis.GasStation
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The gas station map: station markers labelled with their price, the vehicle markers, and the
 * point the search is centred on ([centerSearch]). Moving the map offers a new search there.
 */
class GasStationsMapPresenterV2(
    private val fragmentManager: FragmentManager,
    private val container: FrameLayout,
    private val config: MapConfiguration,
    var centerSearch: LatLng,
    var actorLocation: LatLng,
    cameraZoom: Float
) {

    /**
     * The first flag is for the recenter button and the second for the search-here button. A
     * gesture start reports (true, false). An idle reports both flags as "camera target differs
     * from centerSearch".
     */
    interface MapCallback {
        fun onStartedMovingMap(enableRecenterBtn: Boolean, enableSearchHereBtn: Boolean)
        fun onFinishedMovingMap(enableRecenterBtn: Boolean, enableSearchHereBtn: Boolean)
        fun onGasStationMarkerSelected(gasStation: GasStation)
        fun onMarkerSelectionCleared()
        fun onMapReadyToGetData()
    }

    var userLocation: LatLng? = null
    /**
     * This is the grade whose price colours each marker and fills its snippet. Set it before
     * calling setGasStations.
     */
    var filter: GasStationsFilter = GasStationsFilter.Unleaded

    /**
     * While set, new search results are not put on the map.
     */
    val lockPuttingMarkersOnMap = AtomicBoolean(false)

    /**
     * Updated on every camera idle, so recenter and the saved state use the user's last zoom.
     */
    var cameraZoom: Float = cameraZoom
        private set

    private var map: GoogleMap? = null
    private var callback: MapCallback? = null
    private var selectedAssetId: String? = null
    private var assetDeviceMap: AssetDeviceMap? = null
    /**
     * Keyed by Marker so a tap can be mapped back to its station. Finding a station's marker means
     * scanning the entries.
     */
    private val stationMarkers = HashMap<Marker, GasStation>()
    /**
     * Keyed by asset id. Rebuilt on every drawAssets call.
     */
    private val assetMarkers = HashMap<String, Marker>()
    /**
     * Per asset id, the bitmap loaded for each status. This is kept across redraws and across
     * onDestroyView.
     */
    private val assetBitmaps = HashMap<String, HashMap<AssetStatus, Bitmap?>>()

    /**
     * Half the width of the visible map, in kilometres; the default search radius while the map
     * is not ready.
     */
    val mapRadiusInKM: Double
        get() {
            // Measures from a point on the west edge at the centre's latitude to the centre, then
            // divides metres by 1000. For example, half a width of 0.1° longitude at the equator
            // is about 11,100 m, giving about 11.1 km.
            val bounds = map?.projection?.visibleRegion?.latLngBounds ?: return DEFAULT_RADIUS_KM
            val west = LatLng(bounds.center.latitude, bounds.southwest.longitude)
            return LocationUtils.distanceBetween(west, bounds.center) / 1000.0
        }

    fun setCallback(callback: MapCallback) {
        this.callback = callback
    }

    fun setSelectedAssetId(assetId: String?) {
        selectedAssetId = assetId
    }

    fun onCreate() {
        val tag = TouchableGoogleMapFragment::class.java.simpleName
        // After recreation, the fragment found by tag is reused instead of adding a second map.
        // Only a new fragment gets the initial camera options. commitAllowingStateLoss lets the
        // transaction run even after state has been saved.
        val mapFragment = fragmentManager.findFragmentByTag(tag) as? TouchableGoogleMapFragment
            ?: TouchableGoogleMapFragment.newInstance(
                GoogleMapOptions().camera(CameraPosition.fromLatLngZoom(initialCamera(), cameraZoom))
            ).also {
                fragmentManager.beginTransaction().replace(container.id, it, tag).commitAllowingStateLoss()
            }
        // The map arrives later, and everything that needs it waits for onMapReady.
        mapFragment.getMapAsync { onMapReady(it) }
    }

    private fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        googleMap.uiSettings.isMapToolbarEnabled = false
        // The camera is set again here, so a reused fragment also starts at the search point with
        // the current zoom.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(initialCamera(), cameraZoom))
        // Only user gestures report a start. Camera moves made by recenter or by a bottom-sheet
        // pick do not, though they still end in an idle event.
        googleMap.setOnCameraMoveStartedListener { reason ->
            if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                callback?.onStartedMovingMap(true, false)
            }
        }
        // LatLng equality is exact. After any drag the target differs from centerSearch, giving
        // (true, true). Once onSearchHerePressed copies the target into centerSearch, the next
        // idle without movement gives (false, false).
        googleMap.setOnCameraIdleListener {
            cameraZoom = googleMap.cameraPosition.zoom
            val moved = googleMap.cameraPosition.target != centerSearch
            callback?.onFinishedMovingMap(moved, moved)
        }
        // Returning true consumes the tap, so the map's default marker behaviour is skipped for
        // stations. Vehicle markers are not in stationMarkers, so they return false and keep the
        // default behaviour.
        googleMap.setOnMarkerClickListener { marker ->
            stationMarkers[marker]?.let {
                callback?.onGasStationMarkerSelected(it)
                true
            } ?: false
        }
        googleMap.setOnMapClickListener { callback?.onMarkerSelectionCleared() }
        // Vehicles set before the map was ready were skipped then, so they are drawn now.
        drawAssets()
        callback?.onMapReadyToGetData()
    }

    /**
     * The search point, or the configured first camera position while no search point is known
     * (0, 0).
     */
    private fun initialCamera(): LatLng =
        centerSearch.takeUnless { it.latitude == 0.0 && it.longitude == 0.0 } ?: config.initialCamera ?: centerSearch

    /**
     * The next search is centred where the map is now.
     */
    fun onSearchHerePressed() {
        // Only updates the stored point, and only once the map is ready. Starting the search is
        // left to the caller.
        map?.cameraPosition?.target?.let { centerSearch = it }
    }

    fun recenter() {
        // Does nothing before the map is ready. The current zoom is kept.
        map?.animateCamera(CameraUpdateFactory.newLatLngZoom(actorLocation, cameraZoom))
    }

    fun setGasStations(gasStations: List<GasStation>, priceSummary: PriceSummary) {
        val googleMap = map ?: return
        // The lock is checked once per call. Markers already on the map stay.
        if (lockPuttingMarkersOnMap.get()) return
        val context = container.context
        // Markers are added next to any already present. Call clearGasStations first to remove the
        // old ones.
        gasStations.forEach { station ->
            val lat = station.latitude ?: return@forEach
            val lng = station.longitude ?: return@forEach
            // With a range of 3.10..3.40, a price of 3.00 is green and 3.50 is red. A price of
            // 3.25, or a station with no price for the grade, is orange.
            val indicator = station.price(filter)?.let { PriceIndicator.valueOf(it, priceSummary) }
            val hue = when (indicator) {
                PriceIndicator.LOW -> BitmapDescriptorFactory.HUE_GREEN
                PriceIndicator.HIGH -> BitmapDescriptorFactory.HUE_RED
                else -> BitmapDescriptorFactory.HUE_ORANGE
            }
            // Only a marker the map actually returned is recorded.
            googleMap.addMarker(
                MarkerOptions()
                    .position(LatLng(lat, lng))
                    .title(station.stationName)
                    .snippet(station.priceFormatted(filter) + " " + context.getString(filter.nameRes))
                    .icon(BitmapDescriptorFactory.defaultMarker(hue))
            )?.let { stationMarkers[it] = station }
        }
    }

    fun clearGasStations() {
        // Each marker is removed from the map before the lookup table is emptied, so no marker is
        // left on screen unreferenced.
        stationMarkers.keys.forEach { it.remove() }
        stationMarkers.clear()
    }

    /**
     * Centres the map on the station picked in the bottom sheet and shows its label.
     */
    fun onGasStationSelectedByBottomSlider(gasStation: GasStation) {
        // Uses the first marker whose station is equal. If none matches, nothing moves.
        val entry = stationMarkers.entries.firstOrNull { it.value == gasStation } ?: return
        entry.key.showInfoWindow()
        map?.animateCamera(CameraUpdateFactory.newLatLng(entry.key.position))
    }

    /**
     * With redraw false the map is only stored. It is drawn on the next drawAssets call, from
     * loadBitmapsIntoMap, onMapReady or a later call with redraw true.
     */
    fun setAssetDeviceMap(assetDeviceMap: AssetDeviceMap?, redraw: Boolean) {
        this.assetDeviceMap = assetDeviceMap
        if (redraw) drawAssets()
    }

    /**
     * Every bitmap load redraws all vehicle markers, not just this asset's.
     */
    fun loadBitmapsIntoMap(assetId: String, bitmapMap: HashMap<AssetStatus, Bitmap?>) {
        assetBitmaps[assetId] = bitmapMap
        drawAssets()
    }

    /**
     * Shows the vehicles with a known position, with the picture loaded for them.
     */
    private fun drawAssets() {
        val googleMap = map ?: return
        // All vehicle markers are rebuilt, so an asset that lost its id or location disappears.
        assetMarkers.values.forEach { it.remove() }
        assetMarkers.clear()
        assetDeviceMap?.assets?.forEach { asset ->
            val id = asset.id ?: return@forEach
            val lat = asset.location?.lat ?: return@forEach
            val lng = asset.location?.lng ?: return@forEach
            // Uses the ONLINE bitmap if it is present. Otherwise it takes the first non-null
            // bitmap in HashMap iteration order, which is unspecified. With none, the marker keeps
            // the default icon.
            val bitmap = assetBitmaps[id]?.let { it[AssetStatus.ONLINE] ?: it.values.firstOrNull { bitmap -> bitmap != null } }
            val options = MarkerOptions()
                .position(LatLng(lat.toDouble(), lng.toDouble()))
                .zIndex(if (id == selectedAssetId) 2f else 1f)
            bitmap?.let { options.icon(BitmapDescriptorFactory.fromBitmap(it)) }
            googleMap.addMarker(options)?.let { assetMarkers[id] = it }
        }
    }

    /**
     * These lifecycle hooks do nothing, but give the owner a call for each event.
     */
    fun onStart() {}

    fun onResume() {}

    fun onPause() {}

    fun onStop() {}

    fun onLowMemory() {}

    fun onDestroyView() {
        // The markers are forgotten, not removed, along with the map. setGasStations and
        // drawAssets return early until a new map is ready.
        map = null
        stationMarkers.clear()
        assetMarkers.clear()
    }

    fun onSaveInstanceState(outState: Bundle) {
        // Only the search point and zoom are saved, under the keys below.
        outState.putParcelable(STATE_CENTER_SEARCH, centerSearch)
        outState.putFloat(STATE_CAMERA_ZOOM, cameraZoom)
    }

    companion object {
        private const val DEFAULT_RADIUS_KM = 10.0
        private const val STATE_CENTER_SEARCH = "STATE_CENTER_SEARCH"
        private const val STATE_CAMERA_ZOOM = "STATE_CAMERA_ZOOM"
    }
}
