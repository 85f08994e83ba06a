/*
 * Renders a completed-trip timeline card as a non-interactive Google map of the trip route, with
 * an expandable list of the trip's activities beneath it. onBindViewHolder stores the TimelineItem
 * in the MapView's tag, gives its trip activities to the nested event adapter and calls
 * setMapLocation. The map arrives asynchronously through onMapReady, which also calls
 * setMapLocation, so the route is drawn by whichever of bind or map-ready happens last. Clicks on
 * nested events go to the delegate's listener, except emergency incidents.
 */
package io.moj.motion.timeline.view.adapterdelegate

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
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
import io.moj.motion.data.cache.timeline.TimelineType
import io.moj.motion.timeline.R
import io.moj.motion.timeline.databinding.ItemNoBizMapModeBinding
import io.moj.motion.timeline.di.TIMELINE_QUALIFIER
import io.moj.motion.timeline.view.fragment.EventListClickListener
import io.moj.motion.timeline.viewmodel.TimelineHomeViewModel
import org.koin.android.ext.android.getKoin

class TripCompletedMapAdapter(
    context: Context,
    private val itemStateChangeListener: OnItemStateChangedListener,
    private val onItemClickListener: (TimelineItem) -> Unit
) : AdapterDelegate(context) {

    companion object {
        /**
         * Padding in pixels around the route bounds when the camera is fitted to a multi-point
         * path.
         */
        private const val MAP_CAMERA_BOUNDS_PADDING = 35
        /**
         * Ids given to MojioFeature and setSourcePolyline when the start marker, end marker and
         * route line are placed.
         */
        const val VEHICLE_ROUTE_ORIGIN_IMAGE = "VEHICLE_ROUTE_ORIGIN_IMAGE"
        const val VEHICLE_ROUTE_END_IMAGE = "VEHICLE_ROUTE_END_IMAGE"
        const val VEHICLE_ROUTE_ORIGIN_SOURCE = "VEHICLE_ROUTE_ORIGIN_SOURCE"
        const val VEHICLE_ROUTE_END_SOURCE = "VEHICLE_ROUTE_END_SOURCE"
        const val VEHICLE_TIMELINE_ROUTE_SOURCE = "VEHICLE_TIMELINE_ROUTE_SOURCE"
    }

    /**
     * Resolved lazily on first bind from the Koin scope with id "filter", which is created if it
     * does not yet exist.
     */
    val viewModel: TimelineHomeViewModel by lazy {
        (context.applicationContext as Application).getKoin().getOrCreateScope(
            "filter",
            TIMELINE_QUALIFIER
        )
            .get<TimelineHomeViewModel>()
    }

    /**
     * Holds one card and acts both as the map-ready callback and as the click listener of its
     * nested event list.
     */
    class TripCompletedMapViewHolder(
        val binding: ItemNoBizMapModeBinding,
        private val onItemClickListener: (TimelineItem) -> Unit
    ) : RecyclerView.ViewHolder(binding.root), OnMapReadyCallback, EventListClickListener {
        /**
         * Null until onMapReady, and setMapLocation does nothing while it is null.
         */
        private var map: GoogleMap? = null
        private var vehicleBitmap: Bitmap? = null
        /**
         * Receives this holder, so event clicks come back through OnItemClick.
         */
        val eventListAdapter = TimelineEventAdapter(this)

        init {
            with(binding) {
                // The nested list lives inside the included event container, so it is looked up by
                // id.
                eventContainer.findViewById<RecyclerView>(R.id.rvList).apply {
                    layoutManager =
                        LinearLayoutManager(itemView.context)
                    adapter = eventListAdapter
                }
                with(mapLayout.mapView) {
                    // MapView needs onCreate before it can show a map, and the null bundle means
                    // no saved state is restored.
                    onCreate(null)
                    getMapAsync(this@TripCompletedMapViewHolder)
                    isClickable = false
                }
                // Tapping the header toggles the event list between visible and gone.
                containerEvents.setOnClickListener {
                    if (eventContainer.visibility == View.VISIBLE) {
                        eventContainer.visibility = View.GONE
                    } else {
                        eventContainer.visibility = View.VISIBLE
                    }
                }
            }

        }

        override fun onMapReady(googleMap: GoogleMap) {
            // Initialises the Maps SDK before this card's map is configured.
            MapsInitializer.initialize(itemView.context.applicationContext)
            googleMap.mapType = GoogleMap.MAP_TYPE_NORMAL
            with(googleMap.uiSettings) {
                isAllGesturesEnabled = false
                isZoomControlsEnabled = false
                isMapToolbarEnabled = false
            }
            this.map = googleMap
            // Draws whatever item was bound before the map became ready.
            setMapLocation()
        }

        /**
         * Reads the item from the MapView tag rather than a parameter, so it works when called
         * from both onBindViewHolder and onMapReady.
         */
        fun setMapLocation() {
            if (map == null) return
            // Holders are recycled, so markers and route from the previously bound item are
            // removed first.
            map?.clear()
            val mapView = binding.mapLayout.mapView
            (mapView.tag?.let { tag -> tag as TimelineItem })?.result?.polyline?.let {
                // A polyline that decodes to no points skips the markers, because first() and last()
                // throw on an empty list.
                if (PolyUtil.decode(it).isEmpty()) {
                    // With an empty path updateCamera leaves the camera where it is and only hides
                    // the overlay.
                    updateCamera(it)
                    return
                }
                // Start marker at the first decoded point, anchored at its centre.
                MojioFeature(
                    VEHICLE_ROUTE_ORIGIN_IMAGE,
                    PolyUtil.decode(it).first(),
                    VEHICLE_ROUTE_ORIGIN_IMAGE,
                    AnchorPos.CENTER
                ).apply {
                    map?.setFeature(
                        this,
                        MapMarkerUtils.buildBrandedPointMarker(binding.mapLayout.mapView.context)!!
                    )
                }

                // End marker at the last decoded point, using a location pin tinted from the theme
                // attribute.
                MojioFeature(
                    VEHICLE_ROUTE_END_IMAGE,
                    PolyUtil.decode(it).last(),
                    VEHICLE_ROUTE_END_IMAGE
                ).apply {
                    vehicleBitmap = MapMarkerUtils.buildLocationMarker(
                        binding.mapLayout.mapView.context,
                        itemView.context.resolveColorAttr(R.attr.lastTripCardPinTint)
                    )
                    map?.setFeature(this, vehicleBitmap!!)
                }
                map?.setSourcePolyline(
                    VEHICLE_TIMELINE_ROUTE_SOURCE,
                    it,
                    binding.mapLayout.mapView.context,
                    false
                )
                updateCamera(
                    it
                )
            }

        }

        /**
         * Two or more points fit the camera to their bounds with 35 px padding; one point centres
         * the camera on it at cameraZoom, 18 by default; no points leave the camera unchanged. The
         * overlay is hidden in every case.
         */
        private fun updateCamera(tripPolyline: String, cameraZoom: Float = 18f) {
            val path: List<LatLng> = PolyUtil.decode(tripPolyline)
            if (path.size > 1) {
                val builder = LatLngBounds.Builder()
                for (latLng in path) {
                    builder.include(latLng)
                }
                map?.moveCamera(
                    CameraUpdateFactory.newLatLngBounds(
                        builder.build(),
                        MAP_CAMERA_BOUNDS_PADDING
                    )
                )
            } else if (path.isNotEmpty()) {
                map?.moveCamera(CameraUpdateFactory.newLatLngZoom(path.first(), cameraZoom))
            }
            binding.mapLayout.mapView.invalidate()
            binding.mapLayout.clOverlay.visibility = View.GONE
        }

        /**
         * Casts to TimelineItemEventModel, so any other ItemModel type throws ClassCastException;
         * emergency incidents are ignored.
         */
        override fun OnItemClick(item: ItemModel) {
            val timelineItem = (item as TimelineListItemModel.TimelineItemEventModel).timelineItem
            if (timelineItem.type == TimelineType.EMERGENCY_INCIDENT) {
                return
            }
            onItemClickListener.invoke(timelineItem)

        }

    }

    override fun isForViewType(item: ItemModel, position: Int): Boolean =
        item is TimelineListItemModel.TimelineItemMapModel

    /**
     * The layout id also serves as this delegate's view type.
     */
    override fun getViewType(): Int = R.layout.item_no_biz_map_mode

    /**
     * attachToRoot is false because RecyclerView attaches the holder's view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        TripCompletedMapViewHolder(
            DataBindingUtil.inflate(
                LayoutInflater.from(
                    parent.context
                ), getViewType(), parent, false
            ), onItemClickListener
        )

    override fun onBindViewHolder(
        viewHolder: RecyclerView.ViewHolder,
        item: ItemModel,
        position: Int
    ) {
        // Relies on isForViewType having matched, otherwise the cast throws.
        val timelineItemModel = (item as TimelineListItemModel.TimelineItemMapModel)

        val timelineItem = timelineItemModel.timelineItem
        with((viewHolder as TripCompletedMapViewHolder)) {
            binding.item = item
            binding.itemStateListener = itemStateChangeListener
            binding.itemPosition = position

            with(binding.mapLayout.mapView) {
                // setMapLocation finds the item through this tag, so it must be set before the
                // call below.
                tag = timelineItemModel.timelineItem
            }
            binding.viewModel = viewModel
            // tripActivities may be null and is passed through unchanged.
            eventListAdapter.setTimeline(timelineItem.result?.tripActivities)
            // If the map is not ready yet this returns at once, and onMapReady draws the route
            // later.
            setMapLocation()
        }
    }
}
