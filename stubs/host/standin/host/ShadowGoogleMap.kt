/*
 * Host stand-in (not the library): Google Play services draw the maps, a host program absent here.
 * Under Robolectric these shadows keep the real Maps client classes and change only their host
 * side: a street view fragment shows a plain view; a map fragment or view hands getMapAsync's
 * callback a GoogleMap (on the main looper, as the library does) that keeps its markers,
 * polylines, circles, camera, type, padding and listeners in memory, and the camera updates and
 * bitmap descriptors are made without the service. Registered in
 * robolectric.properties.
 */
package standin.host

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment
import com.google.android.gms.maps.UiSettings
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowViewGroup
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow

/** Hands the fragment's one map to getMapAsync's callback, starting at the options' camera. */
@Implements(SupportMapFragment::class)
class ShadowSupportMapFragment {
    @RealObject
    private lateinit var fragment: SupportMapFragment

    val map: GoogleMap by lazy {
        ShadowGoogleMap.newMap(fragment.arguments?.getParcelable<GoogleMapOptions>("MapOptions")?.camera)
    }

    /** The map's surface: a plain view, which no one draws here (instead of the library's error view). */
    @Implementation
    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context)

    @Implementation
    fun getMapAsync(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { callback.onMapReady(map) }
    }
}

/** A street view panorama's surface: a plain view, as no one draws it here (instead of the library's error view). */
@Implements(SupportStreetViewPanoramaFragment::class)
class ShadowSupportStreetViewPanoramaFragment {
    @Implementation
    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context)
}

/** As the fragment, for a map view. */
@Implements(MapView::class)
class ShadowMapView : ShadowViewGroup() {
    /**
     * Ignores any camera in the GoogleMapOptions given to the MapView, which the Maps SDK starts
     * from.
     */
    val map: GoogleMap by lazy { ShadowGoogleMap.newMap(null) }

    /** The map's surface stays empty, as no one draws it here (instead of the library's error view). */
    @Implementation
    fun onCreate(savedInstanceState: Bundle?) {}

    @Implementation
    fun getMapAsync(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { callback.onMapReady(map) }
    }
}

@Implements(GoogleMap::class)
class ShadowGoogleMap {
    val markers = mutableListOf<Marker>()
    val polylines = mutableListOf<Polyline>()
    val circles = mutableListOf<Circle>()
    private var camera: CameraPosition = CameraPosition(LatLng(0.0, 0.0), 2f, 0f, 0f)
    private var type = GoogleMap.MAP_TYPE_NORMAL
    private var myLocation = false
    val padding = IntArray(4)
    private val settings: UiSettings by lazy { Shadow.newInstanceOf(UiSettings::class.java) }
    var markerClickListener: GoogleMap.OnMarkerClickListener? = null
    var mapClickListener: GoogleMap.OnMapClickListener? = null
    var infoWindowClickListener: GoogleMap.OnInfoWindowClickListener? = null
    var cameraMoveListener: GoogleMap.OnCameraMoveListener? = null
    @Suppress("DEPRECATION")
    var myLocationChangeListener: GoogleMap.OnMyLocationChangeListener? = null

    private var idleListener: GoogleMap.OnCameraIdleListener? = null
    private var windowAdapter: GoogleMap.InfoWindowAdapter? = null
    private var style: MapStyleOptions? = null

    @Implementation fun clear() { markers.clear(); polylines.clear(); circles.clear() }
    @Implementation fun setOnCameraIdleListener(l: GoogleMap.OnCameraIdleListener?) { idleListener = l }
    @Implementation fun setInfoWindowAdapter(adapter: GoogleMap.InfoWindowAdapter?) { windowAdapter = adapter }
    /**
     * Always reports success, while the Maps SDK returns false when it finds problems in the
     * style.
     */
    @Implementation fun setMapStyle(options: MapStyleOptions?): Boolean { style = options; return true }
    @Implementation fun getMapType(): Int = type
    @Implementation fun setMapType(mapType: Int) { type = mapType }
    @Implementation fun getUiSettings(): UiSettings = settings
    @Implementation fun getCameraPosition(): CameraPosition = camera
    @Implementation fun isMyLocationEnabled(): Boolean = myLocation
    /**
     * Only stores the flag, while the Maps SDK throws a SecurityException when neither location
     * permission is granted.
     */
    @Implementation fun setMyLocationEnabled(enabled: Boolean) { myLocation = enabled }
    @Implementation fun setPadding(left: Int, top: Int, right: Int, bottom: Int) { intArrayOf(left, top, right, bottom).copyInto(padding) }
    @Implementation fun setOnMarkerClickListener(l: GoogleMap.OnMarkerClickListener?) { markerClickListener = l }
    @Implementation fun setOnMapClickListener(l: GoogleMap.OnMapClickListener?) { mapClickListener = l }
    @Implementation fun setOnInfoWindowClickListener(l: GoogleMap.OnInfoWindowClickListener?) { infoWindowClickListener = l }
    @Implementation fun setOnCameraMoveListener(l: GoogleMap.OnCameraMoveListener?) { cameraMoveListener = l }
    var cameraMoveStartedListener: GoogleMap.OnCameraMoveStartedListener? = null
    @Implementation fun setOnCameraMoveStartedListener(l: GoogleMap.OnCameraMoveStartedListener?) { cameraMoveStartedListener = l }
    @Suppress("DEPRECATION")
    @Implementation fun setOnMyLocationChangeListener(l: GoogleMap.OnMyLocationChangeListener?) { myLocationChangeListener = l }

    /**
     * Sets the camera at once and calls none of the camera listeners, which the Maps SDK calls
     * around a camera change, the idle one once it ends.
     */
    @Implementation
    fun moveCamera(update: CameraUpdate) {
        camera = Shadow.extract<ShadowCameraUpdate>(update).apply(camera)
    }

    /**
     * No animation: the new position holds when the call returns, while the Maps SDK reaches it
     * over time.
     */
    @Implementation
    fun animateCamera(update: CameraUpdate) = moveCamera(update)

    /**
     * Takes only position, title, snippet, zIndex and icon from the options, so
     * MarkerOptions.visible(false) still gives a visible marker here, unlike the Maps SDK.
     */
    @Implementation
    fun addMarker(options: MarkerOptions): Marker {
        val marker = Shadow.newInstanceOf(Marker::class.java)
        Shadow.extract<ShadowMarker>(marker).owner = this
        marker.position = options.position
        marker.title = options.title
        marker.snippet = options.snippet
        marker.zIndex = options.zIndex
        marker.setIcon(options.icon)
        markers += marker
        return marker
    }

    /**
     * Only points, color and width come from the options; the Maps SDK applies the other
     * PolylineOptions settings too.
     */
    @Implementation
    fun addPolyline(options: PolylineOptions): Polyline {
        val polyline = Shadow.newInstanceOf(Polyline::class.java)
        Shadow.extract<ShadowPolyline>(polyline).owner = this
        polyline.points = options.points
        polyline.color = options.color
        polyline.width = options.width
        polylines += polyline
        return polyline
    }

    /**
     * Only center and radius are kept; stroke and fill settings in the options are dropped.
     */
    @Implementation
    fun addCircle(options: CircleOptions): Circle {
        val circle = Shadow.newInstanceOf(Circle::class.java)
        Shadow.extract<ShadowCircle>(circle).also { it.owner = this; it.center = options.center; it.radius = options.radius }
        circles += circle
        return circle
    }

    companion object {
        fun newMap(camera: CameraPosition?): GoogleMap = Shadow.newInstanceOf(GoogleMap::class.java).also { map ->
            camera?.let { Shadow.extract<ShadowGoogleMap>(map).camera = it }
        }
    }
}

@Implements(UiSettings::class)
class ShadowUiSettings {
    private var mapToolbar = true
    private var myLocationButton = true
    private var tiltGestures = true

    @Implementation fun setMapToolbarEnabled(enabled: Boolean) { mapToolbar = enabled }
    @Implementation fun setMyLocationButtonEnabled(enabled: Boolean) { myLocationButton = enabled }
    @Implementation fun setTiltGesturesEnabled(enabled: Boolean) { tiltGestures = enabled }
    private var scrollGestures = true
    private var zoomGestures = true
    private var rotateGestures = true
    private var zoomControls = false
    @Implementation fun isMapToolbarEnabled(): Boolean = mapToolbar
    @Implementation fun isMyLocationButtonEnabled(): Boolean = myLocationButton
    @Implementation fun isTiltGesturesEnabled(): Boolean = tiltGestures
    @Implementation fun isScrollGesturesEnabled(): Boolean = scrollGestures
    @Implementation fun isZoomGesturesEnabled(): Boolean = zoomGestures
    @Implementation fun isRotateGesturesEnabled(): Boolean = rotateGestures
    @Implementation fun isZoomControlsEnabled(): Boolean = zoomControls
    @Implementation fun setZoomControlsEnabled(enabled: Boolean) { zoomControls = enabled }
    @Implementation fun setScrollGesturesEnabled(enabled: Boolean) { scrollGestures = enabled }
    @Implementation fun setZoomGesturesEnabled(enabled: Boolean) { zoomGestures = enabled }
    @Implementation fun setRotateGesturesEnabled(enabled: Boolean) { rotateGestures = enabled }
    @Implementation fun setCompassEnabled(enabled: Boolean) {}
    @Implementation fun setAllGesturesEnabled(enabled: Boolean) {
        scrollGestures = enabled; zoomGestures = enabled; tiltGestures = enabled; rotateGestures = enabled
    }
}

@Implements(Marker::class)
class ShadowMarker {
    @RealObject
    private lateinit var marker: Marker
    internal var owner: ShadowGoogleMap? = null
    private var position: LatLng? = null
    private var title: String? = null
    private var snippet: String? = null
    private var tag: Any? = null
    private var zIndex = 0f
    private var icon: BitmapDescriptor? = null
    private var infoWindowShown = false

    private var anchor = floatArrayOf(0.5f, 1f)
    private var visible = true
    private var alpha = 1f
    private var rotation = 0f
    private var flat = false
    @Implementation fun setAnchor(u: Float, v: Float) { anchor = floatArrayOf(u, v) }
    @Implementation fun setInfoWindowAnchor(u: Float, v: Float) {}
    @Implementation fun setRotation(degrees: Float) { rotation = degrees }
    @Implementation fun getRotation(): Float = rotation
    @Implementation fun setFlat(isFlat: Boolean) { flat = isFlat }
    @Implementation fun isFlat(): Boolean = flat
    @Implementation fun hideInfoWindow() { infoWindowShown = false }
    @Implementation fun setVisible(shown: Boolean) { visible = shown }
    @Implementation fun isVisible(): Boolean = visible
    @Implementation fun setAlpha(value: Float) { alpha = value }
    @Implementation fun getAlpha(): Float = alpha
    @Implementation fun getPosition(): LatLng? = position
    @Implementation fun setPosition(latLng: LatLng) { position = latLng }
    @Implementation fun getTitle(): String? = title
    @Implementation fun setTitle(text: String?) { title = text }
    @Implementation fun getSnippet(): String? = snippet
    @Implementation fun setSnippet(text: String?) { snippet = text }
    @Implementation fun getTag(): Any? = tag
    @Implementation fun setTag(value: Any?) { tag = value }
    @Implementation fun getZIndex(): Float = zIndex
    @Implementation fun setZIndex(value: Float) { zIndex = value }
    @Implementation fun setIcon(descriptor: BitmapDescriptor?) { icon = descriptor }
    /**
     * Several markers can be shown at once here, while the Maps SDK shows one info window at a
     * time.
     */
    @Implementation fun showInfoWindow() { infoWindowShown = true }
    @Implementation fun isInfoWindowShown(): Boolean = infoWindowShown
    @Implementation fun remove() { owner?.markers?.removeAll { it === marker } }
    @Implementation override fun hashCode(): Int = System.identityHashCode(marker)
    @Implementation override fun equals(other: Any?): Boolean = other === marker
}

@Implements(Polyline::class)
class ShadowPolyline {
    @RealObject
    private lateinit var polyline: Polyline
    internal var owner: ShadowGoogleMap? = null
    private var points: List<LatLng> = emptyList()
    private var color = 0
    private var width = 0f

    @Implementation fun getPoints(): List<LatLng> = points
    @Implementation fun setPoints(list: List<LatLng>) { points = list.toList() }
    @Implementation fun getColor(): Int = color
    @Implementation fun setColor(value: Int) { color = value }
    @Implementation fun getWidth(): Float = width
    @Implementation fun setWidth(value: Float) { width = value }
    @Implementation fun remove() { owner?.polylines?.removeAll { it === polyline } }
    @Implementation override fun hashCode(): Int = System.identityHashCode(polyline)
    @Implementation override fun equals(other: Any?): Boolean = other === polyline
}

@Implements(Circle::class)
class ShadowCircle {
    @RealObject
    private lateinit var circle: Circle
    internal var owner: ShadowGoogleMap? = null
    internal var center: LatLng? = null
    internal var radius = 0.0

    @Implementation fun getCenter(): LatLng? = center
    @Implementation fun getRadius(): Double = radius
    @Implementation fun remove() { owner?.circles?.removeAll { it === circle } }
    @Implementation override fun hashCode(): Int = System.identityHashCode(circle)
    @Implementation override fun equals(other: Any?): Boolean = other === circle
}

/** A camera update as the change it makes to the camera position. */
@Implements(CameraUpdate::class)
class ShadowCameraUpdate {
    var apply: (CameraPosition) -> CameraPosition = { it }
}

@Implements(CameraUpdateFactory::class)
class ShadowCameraUpdateFactory {
    companion object {
        private fun update(apply: (CameraPosition) -> CameraPosition): CameraUpdate =
            Shadow.newInstanceOf(CameraUpdate::class.java).also { Shadow.extract<ShadowCameraUpdate>(it).apply = apply }

        /**
         * Zoom is not clamped to the map's limits as in the Maps SDK, so zoomOut from the starting
         * zoom 2 gives 1, then 0.
         */
        private fun moved(from: CameraPosition, target: LatLng, zoom: Float = from.zoom) =
            CameraPosition(target, zoom, from.tilt, from.bearing)

        @Implementation @JvmStatic
        fun newLatLngZoom(latLng: LatLng, zoom: Float): CameraUpdate = update { moved(it, latLng, zoom) }

        @Implementation @JvmStatic
        fun newLatLng(latLng: LatLng): CameraUpdate = update { moved(it, latLng) }

        /**
         * Only recentres and keeps the zoom, ignoring padding; the Maps SDK picks the greatest
         * zoom at which the bounds fit.
         */
        @Implementation @JvmStatic
        fun newLatLngBounds(bounds: LatLngBounds, padding: Int): CameraUpdate = update { moved(it, bounds.center) }

        @Implementation @JvmStatic
        fun zoomOut(): CameraUpdate = update { moved(it, it.target, it.zoom - 1) }
    }
}

/** Descriptors wrap what they were made from. */
@Implements(BitmapDescriptorFactory::class)
class ShadowBitmapDescriptorFactory {
    companion object {
        @Implementation @JvmStatic
        fun fromBitmap(bitmap: Bitmap): BitmapDescriptor = BitmapDescriptor(ObjectWrapper.wrap(bitmap))

        @Implementation @JvmStatic
        fun defaultMarker(hue: Float): BitmapDescriptor = BitmapDescriptor(ObjectWrapper.wrap(hue))
    }
}
