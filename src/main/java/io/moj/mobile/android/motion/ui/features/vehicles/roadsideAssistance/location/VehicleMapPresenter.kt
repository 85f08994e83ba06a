package io.moj.mobile.android.motion.ui.features.vehicles.roadsideAssistance.location

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import io.moj.mobile.android.motion.ui.shared.BitmapVehicleImageApiSignature
import io.moj.mobile.android.motion.ui.shared.OnVehicleImageApiBitmapLoaded

/**
 * A small map showing where the vehicle (or the help) is. Markers given before the map is ready
 * are put on it once it is. The owner forwards its lifecycle to the MapView through the on*
 * methods.
 */
class VehicleMapPresenter(
    private val mapView: MapView,
    savedInstanceState: Bundle?,
    private val bitmapLoadedListener: BitmapLoadedListener? = null,
    private val onVehicleImageApiBitmapLoaded: OnVehicleImageApiBitmapLoaded? = null
) {

    /**
     * A marker image and where it stands.
     */
    data class MarkerLocation(val bitmap: Bitmap, val location: LatLng)

    interface BitmapLoadedListener {
        fun onMarkerBitmapLoaded(markerLocation: MarkerLocation)
    }

    private var map: GoogleMap? = null
    private val markerLocations = ArrayList<MarkerLocation>()
    private val markers = ArrayList<Marker>()
    private var pendingCenter: LatLng? = null
    private var imageTarget: Target? = null

    /**
     * The centre of the visible map, or the last position the map was asked to show while it was
     * not ready.
     */
    val mapCenter: LatLng?
        get() = map?.cameraPosition?.target ?: pendingCenter

    init {
        mapView.onCreate(savedInstanceState)
        mapView.getMapAsync { googleMap ->
            MapsInitializer.initialize(mapView.context.applicationContext)
            googleMap.mapType = GoogleMap.MAP_TYPE_NORMAL
            googleMap.uiSettings.isMapToolbarEnabled = false
            map = googleMap
            pendingCenter?.let { googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(it, CAMERA_ZOOM)) }
            markerLocations.forEach { putOnMap(googleMap, it) }
        }
    }

    fun setCenter(latLng: LatLng) {
        pendingCenter = latLng
        map?.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, CAMERA_ZOOM))
    }

    /**
     * Adds a marker and centres the map on it.
     */
    fun appendMarker(markerLocation: MarkerLocation) {
        markerLocations.add(markerLocation)
        setCenter(markerLocation.location)
        map?.let { putOnMap(it, markerLocation) }
    }

    fun cleanUpMarkers() {
        markerLocations.clear()
        markers.forEach { it.remove() }
        markers.clear()
    }

    /**
     * Loads the vehicle's picture and, once it arrives, shows it as the marker at [location] in
     * place of the current ones.
     */
    fun loadVehicleImage(picasso: Picasso, url: String, location: LatLng) {
        val target = BitmapVehicleImageApiSignature(mapView.resources, object : OnVehicleImageApiBitmapLoaded {
            override fun onVehicleImageApiBitmapLoaded(drawable: Drawable) {
                val width = drawable.intrinsicWidth.takeIf { it > 0 } ?: return
                val height = drawable.intrinsicHeight.takeIf { it > 0 } ?: return
                val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                drawable.setBounds(0, 0, width, height)
                drawable.draw(android.graphics.Canvas(bitmap))
                cleanUpMarkers()
                appendMarker(MarkerLocation(bitmap, location))
                onVehicleImageApiBitmapLoaded?.onVehicleImageApiBitmapLoaded(drawable)
            }
        })
        // Picasso holds targets weakly.
        imageTarget = target
        picasso.load(url).resize(MARKER_IMAGE_SIZE_PX, MARKER_IMAGE_SIZE_PX).centerCrop().into(target)
    }

    private fun putOnMap(googleMap: GoogleMap, markerLocation: MarkerLocation) {
        googleMap.addMarker(
            MarkerOptions()
                .position(markerLocation.location)
                .icon(BitmapDescriptorFactory.fromBitmap(markerLocation.bitmap))
                .anchor(0.5f, 1f)
        )?.let { markers.add(it) }
        bitmapLoadedListener?.onMarkerBitmapLoaded(markerLocation)
    }

    fun onStart() = mapView.onStart()

    fun onResume() = mapView.onResume()

    fun onPause() = mapView.onPause()

    fun onStop() = mapView.onStop()

    fun onDestroy() = mapView.onDestroy()

    fun onLowMemory() = mapView.onLowMemory()

    fun onSaveInstanceState(outState: Bundle) = mapView.onSaveInstanceState(outState)

    companion object {
        private const val CAMERA_ZOOM = 15f
        private const val MARKER_IMAGE_SIZE_PX = 128
    }
}
