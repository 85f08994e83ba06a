/*
 * Fills a gas station card view with either a decoded photo or a small static map with a fuel
 * marker. displayCard stores the card and branches on its type. For a location, it builds a
 * lite-mode map view, adds it to the root and waits for the map callback, which reveals the view
 * and draws the marker at the card's coordinates. The marker bitmap is built once per presenter
 * and shared by every map it draws.
 */
package io.moj.mobile.android.motion.ui.quick_stop

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.CameraPosition
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.shared.AnchorPos
import io.moj.mobile.android.motion.ui.shared.toMojioFeature
import io.moj.mobile.android.motion.ui.widget.MapViewRoundedCorners
import io.moj.motion.base.map.MapMarkerUtils
import io.moj.mobile.android.motion.util.extension.setFeature
import io.moj.mobile.module.utility.android.extension.resolveColorAttr
import io.moj.mobile.module.utility.android.image.decodeBase64Image
import kotlin.math.ceil

class GasStationCardPresenter(private val root: View) {

    private val context: Context = root.context
    private var card: GasStationCard? = null

    private val pagerImage: ImageView = root.findViewById(R.id.garage_image_view)

    private lateinit var mapView: MapView
    private val mechanicPointMarker: Bitmap? = MapMarkerUtils.buildGasStationMarker(
        context,
        ContextCompat.getDrawable(context, R.drawable.ic_overview_fuel_white),
        context.resolveColorAttr(R.attr.accentOneColor)
    )

    /**
     * For a Photo, the map field is bound to the view already in the layout and only the image is
     * set. For a Location, the card must be stored first, because initMapView and onMapLoaded cast
     * it back to Location.
     */
    fun displayCard(_card: GasStationCard) {
        this.card = _card
        when (_card) {
            is Photo -> {
                mapView = root.findViewById(R.id.map_container_repairpal_location)
                pagerImage.setImageBitmap(_card.base64Image.decodeBase64Image())
            }
            is Location -> {
                initMapView()
                // Passing null gives the MapView no saved state; it must be created before
                // getMapAsync is called.
                mapView.onCreate(null)
                mapView.getMapAsync {
                    onMapLoaded(it)
                }
            }
        }
    }

    private fun initMapView() {
        val googleMapOptions = GoogleMapOptions().apply {
            camera(CameraPosition.fromLatLngZoom((card as Location).latLng, MAP_CAMERA_ZOOM_DEFAULT))
            liteMode(true)
            mapType(GoogleMap.MAP_TYPE_NORMAL)
        }
        val density = context.resources.displayMetrics.density
        // Converts the dp height to pixels and rounds up: a density of 2.5 gives ceil(425.0) = 425
        // px, and 1.33 gives ceil(226.1) = 227 px.
        val height = (ceil(density * MAP_VIEW_HEIGHT_DP).toInt())
        mapView = MapViewRoundedCorners(context, googleMapOptions).apply {
            isClickable = false
            // Stays hidden until onMapLoaded has the map ready.
            visibility = View.INVISIBLE
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                height
            )
            setCornerRadius(MAP_VIEW_CORNER_RADIUS_DP * density)
        }
        (root as ViewGroup).addView(mapView)
    }

    private fun onMapLoaded(googleMap: GoogleMap) {
        MapsInitializer.initialize(root.context.applicationContext)

        mapView.visibility = View.VISIBLE

        googleMap.clear()

        googleMap.uiSettings?.apply {
            isAllGesturesEnabled = false
            isZoomControlsEnabled = false
            isMapToolbarEnabled = false
        }

        googleMap.setFeature(
            (card as Location).latLng.toMojioFeature(AnchorPos.BOTTOM),
            mechanicPointMarker!!
        )
    }

    companion object {
        private const val MAP_CAMERA_ZOOM_DEFAULT = 12f
        private const val MAP_VIEW_HEIGHT_DP = 170f
        private const val MAP_VIEW_CORNER_RADIUS_DP = 10f
    }
}
