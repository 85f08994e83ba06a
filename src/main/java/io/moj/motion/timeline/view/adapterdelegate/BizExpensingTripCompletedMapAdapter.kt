/*
 * Draws a completed trip's route as a static Google map inside a timeline list row. The delegate
 * accepts TimelineItemMapModel items, inflates the item_biz_map_mode binding, and on bind stores
 * the item's TimelineItem in the MapView tag before asking the holder to draw. Each holder
 * requests its GoogleMap once, when it is created. Whichever happens last, the bind or onMapReady,
 * calls setMapLocation, which reads the tag, adds the origin and end markers and the route line,
 * and then fits the camera. A recycled holder clears its map and redraws from the new tag.
 */
package io.moj.motion.timeline.view.adapterdelegate

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.PolyUtil
import io.moj.mobile.module.utility.android.extension.resolveColorAttr
import io.moj.motion.base.core.adapterDelegate.AdapterDelegate
import io.moj.motion.base.core.adapterDelegate.ItemModel
import io.moj.motion.base.core.shared.AnchorPos
import io.moj.motion.base.core.shared.MojioFeature
import io.moj.motion.base.extention.setFeature
import io.moj.motion.base.extention.setSourcePolyline
import io.moj.motion.base.map.MapMarkerUtils
import io.moj.motion.data.cache.timeline.TimelineItem
import io.moj.motion.timeline.R
import io.moj.motion.timeline.databinding.ItemBizMapModeBinding
import io.moj.motion.timeline.di.TIMELINE_QUALIFIER
import io.moj.motion.timeline.viewmodel.TimelineHomeViewModel
import org.koin.android.ext.android.getKoin

class BizExpensingTripCompletedMapAdapter(
    context: Context,
    private val itemStateChangeListener: OnItemStateChangedListener
) : AdapterDelegate(context) {

    /**
     * Resolved from the Koin scope "filter" on first access, so it is looked up at the first bind
     * and then shared by every holder this delegate binds.
     */
    val viewModel by lazy {
        (context.applicationContext as Application).getKoin().getOrCreateScope("filter", TIMELINE_QUALIFIER)
            .get<TimelineHomeViewModel>()
    }

    override fun isForViewType(item: ItemModel, position: Int): Boolean {
        return item is TimelineListItemModel.TimelineItemMapModel
    }

    /**
     * The layout resource id doubles as the view type for this delegate.
     */
    override fun getViewType(): Int =
        R.layout.item_biz_map_mode

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val binding: ItemBizMapModeBinding = DataBindingUtil
            .inflate(LayoutInflater.from(parent.context), viewType, parent, false)
        return TripCompletedMapViewHolder(binding)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, item: ItemModel, position: Int) {
        val vh = viewHolder as TripCompletedMapViewHolder
        val newItem = item as TimelineListItemModel.TimelineItemMapModel
        val timelineItem = newItem.timelineItem
        vh.binding.item = item
        vh.binding.itemStateListener = itemStateChangeListener
        vh.binding.itemPosition = position
        // The tag is the only way setMapLocation learns which trip to draw, so it must be set
        // before that call. If the map is not ready yet, onMapReady later draws from this same
        // tag.
        vh.binding.mapView.tag = (newItem.timelineItem)
        vh.setMapLocation()
        vh.binding.viewModel = viewModel
    }

    class TripCompletedMapViewHolder(val binding: ItemBizMapModeBinding) :
        RecyclerView.ViewHolder(binding.root),
        OnMapReadyCallback {

        private var map: GoogleMap? = null
        private var vehicleBitmap: Bitmap? = null

        /**
         * MapView needs onCreate before getMapAsync. Clicking is turned off so the map view does
         * not act on taps itself.
         */
        init {
            with(binding.mapView) {
                onCreate(null)
                getMapAsync(this@TripCompletedMapViewHolder)
                isClickable = false
            }
        }

        /**
         * Turns off all gestures, zoom controls and the toolbar so the map stays a fixed picture.
         * It then stores the map and draws at once, covering the case where the bind ran before
         * the map was ready.
         */
        override fun onMapReady(googleMap: GoogleMap) {
            MapsInitializer.initialize(itemView.context.applicationContext)
            googleMap.mapType = com.google.android.gms.maps.GoogleMap.MAP_TYPE_NORMAL
            googleMap.uiSettings.apply {
                isAllGesturesEnabled = false
                isZoomControlsEnabled = false
                isMapToolbarEnabled = false
            }
            map = googleMap
            setMapLocation()
        }

        fun setMapLocation() {
            // Until onMapReady has run there is nothing to draw on, so the call is skipped;
            // onMapReady repeats it later.
            map ?: run {
                return
            }

            // Removes the previous trip's markers and line when the holder is reused for another
            // item.
            map?.clear()

            binding.mapView.tag.let {
                // A null tag, a null result or polyline, or a polyline that decodes to no points
                // leaves the map empty after the clear above.
                val item = it as TimelineItem?
                item?.result?.polyline?.takeIf { PolyUtil.decode(it).isNotEmpty() }?.let { polylineEncoded ->
                    val originPos = PolyUtil.decode(polylineEncoded).first()
                    // The same string serves as the feature id and the image name. The origin
                    // marker is centred on the first decoded point.
                    val originFeature = MojioFeature(
                        VEHICLE_ROUTE_ORIGIN_IMAGE,
                        originPos,
                        VEHICLE_ROUTE_ORIGIN_IMAGE,
                        AnchorPos.CENTER
                    )

                    map?.let {
                        setFeature(
                            googleMap = it, feature = originFeature,
                            MapMarkerUtils.buildBrandedPointMarker(binding.mapView.context)!!
                        )
                    }

                    val endPos = PolyUtil.decode(polylineEncoded).last()
                    val endFeature =
                        MojioFeature(
                            VEHICLE_ROUTE_END_IMAGE, endPos,
                            VEHICLE_ROUTE_END_IMAGE,
                        )

                    // The end-of-trip pin is tinted with the theme's lastTripCardPinTint colour.
                    vehicleBitmap = MapMarkerUtils.buildLocationMarker(
                        binding.mapView.context,
                        itemView.context.resolveColorAttr(R.attr.lastTripCardPinTint)
                    )

                    map?.let {
                        setFeature(
                            googleMap = it, feature = endFeature,
                            bitmap = vehicleBitmap!!
                        )
                    }

                    map?.let {
                        setSourcePolyline(
                            googleMap = it,
                            VEHICLE_TIMELINE_ROUTE_SOURCE,
                            polylineEncoded,
                            context = binding.mapView.context,
                            isTriangle = false
                        )
                    }

                    updateCamera(polylineEncoded)
                }
            }
        }

        /**
         * A route of two or more points fits all its points with 35 px padding and then zooms out
         * one more level. A single point, for example a one-point trip, is centred at zoom 18.
         */
        private fun updateCamera(
            tripPolyline: String,
            cameraZoom: Float = 18f
        ) {
            val decodedPolyline = PolyUtil.decode(tripPolyline)
            if (decodedPolyline.size > 1) {
                //make a bound to the the camera to border
                val boundsBuilder = LatLngBounds.builder()
                decodedPolyline.forEach {
                    boundsBuilder.include(it)
                }
                map?.moveCamera(
                    CameraUpdateFactory.newLatLngBounds(
                        boundsBuilder.build(),
                        MAP_CAMERA_BOUNDS_PADDING
                    )
                )
                map?.moveCamera(CameraUpdateFactory.zoomOut())

            } else if (decodedPolyline.isNotEmpty()) {
                // Focus on the first point of the polyline if it's a very close trip.
                map?.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        decodedPolyline.first(),
                        cameraZoom
                    )
                )
            }
            // Asks the MapView to redraw after the camera moves.
            binding.mapView.invalidate()
        }
    }

    /**
     * Each string acts both as a feature id and as an image key. The padding is passed to
     * newLatLngBounds, which measures it in pixels.
     */
    companion object {
        const val VEHICLE_ROUTE_ORIGIN_IMAGE = "VEHICLE_ROUTE_ORIGIN_IMAGE"
        const val VEHICLE_ROUTE_ORIGIN_SOURCE = "VEHICLE_ROUTE_ORIGIN_SOURCE"
        const val VEHICLE_ROUTE_END_IMAGE = "VEHICLE_ROUTE_END_IMAGE"
        const val VEHICLE_ROUTE_END_SOURCE = "VEHICLE_ROUTE_END_SOURCE"
        const val VEHICLE_TIMELINE_ROUTE_SOURCE = "VEHICLE_TIMELINE_ROUTE_SOURCE"
        private const val MAP_CAMERA_BOUNDS_PADDING = 35
    }
}
