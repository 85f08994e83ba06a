/*
 * Draws a trip on a Google map hosted in a fragment that it places into the given container:
 * origin and destination markers, the route polyline, harsh-event markers, and speeding markers
 * with their polylines. The host must forward its lifecycle calls to this presenter, and onCreate
 * starts the asynchronous map load. onMapReady configures the map and waits for layout;
 * onMapLayout then registers the marker images and replays any trip stored earlier by setTrip.
 * Camera moves fit the decoded polyline, use a fixed zoom for very short trips, and can be
 * deferred to the next camera idle. Highlighting works by flipping the selected flag on the shared
 * eventFeatures list, and the listener hears about map taps and about the camera settling while a
 * trip is set.
 */
package io.moj.motion.timeline.view

import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.maps.android.PolyUtil
import io.moj.java.sdk.model.Trip
import io.moj.java.sdk.model.enums.HarshEventType
import io.moj.java.sdk.model.enums.SpeedUnit
import io.moj.java.sdk.model.values.HarshEvent
import io.moj.java.sdk.model.values.IdleEvent
import io.moj.java.sdk.model.values.SpeedingViolation
import io.moj.mobile.module.utility.android.common.TimeUtils
import io.moj.mobile.module.utility.android.extension.resolveColorAttr
import io.moj.mobile.module.utility.android.view.ViewUtils
import io.moj.motion.base.core.shared.AddressNameTag
import io.moj.motion.base.core.shared.AnchorPos
import io.moj.mobile.android.motion.ui.shared.InfractionTag
import io.moj.motion.base.core.shared.InfractionType
import io.moj.motion.base.core.shared.MojioFeature
import io.moj.motion.base.core.shared.TouchableGoogleMapFragment
import io.moj.motion.base.extention.addBitmap
import io.moj.motion.base.extention.deselectAllMarkers
import io.moj.motion.base.extention.getBoolean
import io.moj.motion.base.extention.onMarkerSelected
import io.moj.motion.base.extention.setSourceFeatures
import io.moj.motion.base.extention.setSourcePolyline
import io.moj.motion.base.extention.setSpeedingPolyline
import io.moj.motion.base.helper.supportDriverScoring
import io.moj.motion.base.helper.supportNewTripDetails
import io.moj.mobile.android.motion.ui.shared.MapConfiguration
import io.moj.motion.base.map.MapMarkerUtils
import io.moj.motion.base.map.streetview.CustomInfoAdapter
import io.moj.mobile.android.motion.ui.shared.streetview.StreetViewActivity
import io.moj.motion.base.util.ContentUtils
import io.moj.mobile.android.motion.util.LocationUtils
import io.moj.motion.base.util.MapUtils
import io.moj.motion.base.util.UnitConversionManager
import io.moj.motion.timeline.R
import java.util.Locale

/**
 * A helper class which manages the map for the trip overview.
 */
public class TripOverviewMapPresenter (
    fragmentManager: FragmentManager,
    fragmentTag: String,
    mapAndNavigationContainer: FrameLayout,
    var vehicleId: String,
    public var listener: TripOverviewMapListener?,
    public var enableZoomRotate: Boolean,
    public var config: MapConfiguration,
    public val vehicleName: String? = null
    ) : View.OnTouchListener, OnMapReadyCallback, MapUtils.MapLayoutListener, GoogleMap.OnMapClickListener,
    GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {

    public companion object {
        /**
         * Bounds whose corner-to-corner distance is below this many meters are shown at
         * DEFAULT_CAMERA_ZOOM around their center instead of being fitted; see shouldSetToMaxZoom.
         */
        public const val MIN_BOUNDS_DISTANCE_METERS = 50

        /**
         * In dp. It is converted once to pixels in init and used both as the map's top, left and
         * right padding and as the bounds padding in updateCamera.
         */
        public const val MAP_CAMERA_BOUNDS_TOP_LEFT_RIGHT_PADDING = 15f
        public const val DEFAULT_CAMERA_ZOOM = 16f

        /**
         * Source ids passed to the map extension functions to group features. The speed polyline
         * id gets each violation's index appended, so every violation has its own source.
         */
        public const val START_SOURCE = "START_SOURCE"
        public const val END_SOURCE: kotlin.String = "END_SOURCE"
        public const val TRIP_POLYLINE_SOURCE = "TRIP_POLYLINE_SOURCE"
        public const val EVENTS_SOURCE: kotlin.String = "EVENTS_SOURCE"
        public const val TRIP_SPEED_POLYLINE_SOURCE = "TRIP_SPEED_POLYLINE_SOURCE"

        /**
         * Image ids registered in setupImages. A feature's selected image is its image id with
         * SELECTED appended, so Acceleration becomes AccelerationSelected.
         */
        public const val ORIGIN_IMAGE: kotlin.String = "Origin"
        public const val DESTINATION_IMAGE: kotlin.String = "Destination"

        public const val CORNERING_IMAGE: kotlin.String = "Cornering"
        public const val IDLE_IMAGE: kotlin.String = "Idle"
        public const val ACCEL_IMAGE: kotlin.String = "Acceleration"
        public const val DECEL_IMAGE: kotlin.String = "Deceleration"
        public const val SPEEDING_IMAGE: kotlin.String = "Speeding"
        /**
         * Marks harsh events that have no image to use; such events are never turned into
         * features.
         */
        public const val UNSUPPORTED: kotlin.String = "Unsupported"
        public const val SELECTED: kotlin.String = "Selected"

        private const val REQUEST_CODE_STREET_VIEW = 1
    }

    /**
     * Set by onMapLayout. Until then, setTrip only stores the trip, and setPolyline and
     * updateCamera return early.
     */
    private var isMapLayoutResolved = false
    private val context: Context
    /**
     * The trip currently shown or, before layout, the trip waiting to be replayed by onMapLayout.
     */
    private var trip: Trip? = null
    private val padding: kotlin.Int
    private var map: GoogleMap? = null
    /**
     * Harsh-event features of the current trip plus any speeding features added later.
     * convertEventsToMarkerFeatures clears it, so speeding features added earlier do not survive a
     * new trip.
     */
    private val eventFeatures = ArrayList<MojioFeature>()
    /**
     * Asset id of the marker selected by the last click. It is passed to onMarkerSelected on the
     * next click and cleared on a map tap in old trip details mode.
     */
    private var selectedMarkerId: String? = null
    /**
     * One-shot flag: the next onCameraIdle refits the camera to the trip and then clears it.
     */
    private var shouldUpdateOnIdle = false
    /**
     * False while a marker group is highlighted; marker clicks are then consumed without selecting
     * anything.
     */
    private var showMarkerInfoWindow = true

    /**
     * True when neither driver scoring nor new trip details is supported. It selects the older
     * map-tap behaviour and is passed to the bubble marker builders.
     */
    private val oldTripDetails: kotlin.Boolean
    public var mapView: View? = null

    /**
     * Created in init with the configured initial camera, if there is one. Every lifecycle method
     * of this presenter forwards to it.
     */
    private var mapFragment: TouchableGoogleMapFragment

    /**
     * Implemented by the host. onMapClicked reports taps, and onMapIdleAndReady reports that the
     * camera settled while a trip is set.
     */
    public interface TripOverviewMapListener {
        fun onMapClicked()
        fun onMapIdleAndReady()
    }

    init {
        context = mapAndNavigationContainer.context
        padding = ViewUtils.dpToPx(context.resources, MAP_CAMERA_BOUNDS_TOP_LEFT_RIGHT_PADDING).toInt()
        oldTripDetails = !supportDriverScoring(context) && !supportNewTripDetails(context)

        // Hidden here and made visible again at the end of onMapReady, after styling and listeners
        // are in place.
        mapView = mapAndNavigationContainer.findViewById(R.id.container_map)
        mapView?.visibility = View.INVISIBLE

        // With an initial camera target, the map opens centred on that point; without one, the
        // fragment keeps its default camera.
        val initialCamera = config.initialCamera
        mapFragment =
            if (initialCamera == null) {
                TouchableGoogleMapFragment.newInstance()
            } else {
                val options = GoogleMapOptions()
                    .camera(CameraPosition.Builder().target(initialCamera).build())
                TouchableGoogleMapFragment.newInstance(options)
            }

        val fm = fragmentManager.beginTransaction()
        // The container must hold a view with the container_map id. The map fragment replaces
        // whatever fragment that view hosted, under the given tag, and the commit runs
        // asynchronously.
        fm.replace(mapView!!.id, mapFragment, fragmentTag).commit()
    }

    public fun onCreate() {
        // Nothing else on the map happens until this is called, because all map setup starts in
        // onMapReady.
        mapFragment.getMapAsync(this)
    }

    public fun onStart() {
        mapFragment.onStart()
    }

    public fun onResume() {
        mapFragment.onResume()
    }

    public fun onPause() {
        mapFragment.onPause()
    }

    public fun onSaveInstanceState(outState: Bundle?) {
        // outState must be non-null, since the !! throws before the fragment is reached.
        mapFragment.onSaveInstanceState(outState!!)
    }

    public fun onStop() {
       mapFragment.onStop()
    }

    public fun onLowMemory() {
        mapFragment.onLowMemory()
    }

    public fun onDestroyView() {
        // the map fragment may throw a NullPointerException while being destroyed
        try {
            mapFragment.onDestroyView()
        } catch (e: NullPointerException) {

        }
    }

    public fun hideMap() {
        mapView?.visibility = View.INVISIBLE
    }

    ////////////////// Callbacks ////////////////////////////
    override fun onMapReady(googleMap: GoogleMap) {
        // Listeners and style are attached here, but marker images and the trip wait for
        // onMapLayout.
        map = googleMap
        map?.setInfoWindowAdapter(CustomInfoAdapter(context))
        map?.setOnInfoWindowClickListener(this)
        map?.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.google_map_style))
        map?.apply {
            // Bottom padding is zero, so fitted bounds may reach the map's bottom edge.
            setPadding(padding, padding, padding, 0)
            setOnMapClickListener(this@TripOverviewMapPresenter)
            setOnMarkerClickListener(this@TripOverviewMapPresenter)

            uiSettings.apply {
                // Zoom follows the constructor flag, but disableDragging below turns every gesture
                // off until enableZoom is called.
                isZoomGesturesEnabled = enableZoomRotate
                isTiltGesturesEnabled = false
                isRotateGesturesEnabled = false
            }
        }
        // Hands the fragment view to MapUtils with this presenter as MapLayoutListener; the rest
        // of the setup continues in onMapLayout.
        MapUtils.initializeMapLayout(mapFragment.requireView(), this)
        mapView?.visibility = View.VISIBLE
        disableDragging()
    }

    override fun onMapLayout(mapView: View) {
        isMapLayoutResolved = true
        // Images are registered before the stored trip is replayed, so the features it adds can
        // refer to them.
        setupImages()
        trip?.let {
            // Clearing the stored trip first keeps setTrip's equality check from treating the
            // replayed trip as already shown.
            trip = null
            setTrip(it)
        }
        // Registered only after layout, so onCameraIdle runs only on a map whose layout is
        // resolved.
        map?.setOnCameraIdleListener(this)
    }

    override fun onMapClick(point: LatLng?) {
        // In old mode, the first tap on a shown trip goes to toFullScreenMap, which drops the
        // listener; after that, taps only clear the marker selection. In the other mode, every tap
        // clears the selection and notifies the listener.
        if (oldTripDetails) {
            listener?.let {
                toFullScreenMap()
            } ?: run {
                selectedMarkerId = null
                map?.deselectAllMarkers(EVENTS_SOURCE, END_SOURCE)
            }
        } else {
            map?.deselectAllMarkers(EVENTS_SOURCE, END_SOURCE)
            listener?.onMapClicked()
        }
    }

    override fun onMarkerClick(marker: Marker?): Boolean {
        // Returning true in every case stops the map's default marker handling, such as moving the
        // camera and opening the stock info window.
        if (!showMarkerInfoWindow) return true
        // onMarkerSelected returns the newly selected feature or null. Its asset id is remembered
        // for the next click.
        map?.onMarkerSelected(marker, selectedMarkerId, EVENTS_SOURCE, END_SOURCE)?.apply {
            selectedMarkerId = assetId
            selected = true
        }
        return true
    }

    override fun onCameraIdle() {
        // A refit requested through updateZoomBoundsToFirstAndLastPointOnCameraIdle. The flag is
        // cleared before the camera moves, so the idle event caused by that move does not refit
        // again.
        if (shouldUpdateOnIdle) {
            shouldUpdateOnIdle = false
            setZoomBoundsToFirstAndLastPoint()
        }

        // Reported on every idle while a trip is set, including idles after user gestures.
        if (trip != null) {
            listener?.onMapIdleAndReady()
        }
    }

    /**
     * Touches are never consumed.
     */
    override fun onTouch(v: View?, event: MotionEvent?) = false

    /**
     * Opens the clicked marker's position in Street View, named after the marker's address tag if it has one.
     */
    public override fun onInfoWindowClick(marker: Marker?) {
        marker?.hideInfoWindow()
        val latLng = marker?.position
        val streetViewIntent =
            if (marker != null && latLng != null) {
                // The marker tag is cast to AddressNameTag, so any tag a marker carries must be of
                // that type, as the destination's tag from setPolyline is. Untagged markers get an
                // empty name.
                StreetViewActivity.newIntent(
                    context,
                    latLng,
                    marker.rotation,
                    marker.tag?.let { (it as AddressNameTag).name } ?: ""
                )
            } else {
                null
            }
        // Started from the map fragment, so a result for this request code is delivered to that
        // fragment.
        mapFragment.startActivityForResult(streetViewIntent, REQUEST_CODE_STREET_VIEW)
    }

    //////////////// Publish API ///////////////////////

    fun highLightMarkerGroup(infractionType: InfractionType) {
        // The camera is refit here and again inside unHighLightAll, which also deselects every
        // feature and resets showMarkerInfoWindow; the lines below then override that reset.
        setZoomBoundsToFirstAndLastPoint()
        unHighLightAll()
        // Speeding and cornering map to null when their resource flags are off. No feature built
        // in this class has a null image id, so nothing gets highlighted in that case.
        val imageId = when (infractionType) {
            InfractionType.RapidAccels -> ACCEL_IMAGE
            InfractionType.MinOverSpeedLimit -> if (context.getBoolean(R.bool.trip_overview_harsh_event_speeding_supported)) {
                SPEEDING_IMAGE
            } else {
                null
            }
            InfractionType.HarshBrakes -> DECEL_IMAGE
            InfractionType.Cornering -> if (context.getBoolean(R.bool.trip_overview_harsh_event_cornering_supported)) {
                CORNERING_IMAGE
            } else {
                null
            }
        }
        // Marker clicks are ignored until unHighLightAll runs.
        showMarkerInfoWindow = false
        // Matches on the unselected image id; for example, HarshBrakes selects every feature whose
        // imageId is Deceleration.
        eventFeatures.filter { it.imageId == imageId }.forEach { it.selected = true }
    }

    fun unHighLightAll() {
        showMarkerInfoWindow = true
        eventFeatures.forEach { it.selected = false }
        setZoomBoundsToFirstAndLastPoint()
    }

    /**
     * Enables map gestures and zooming while keeping tilt and rotation disabled.
     */
    fun enableZoom() {
        map?.uiSettings?.apply {
            // All gestures are enabled first, then tilt and rotation are switched back off,
            // leaving scroll and zoom.
            setAllGesturesEnabled(true)
            isZoomGesturesEnabled = true
            isTiltGesturesEnabled = false
            isRotateGesturesEnabled = false
         }
    }

    /**
     * Disables all map gestures.
     */
    fun disableDragging() {
        map?.uiSettings?.apply {
            setAllGesturesEnabled(false)
        }
    }

    fun renderSpeedingViolations(speedingViolations: List<SpeedingViolation>, unitConversionManager: UnitConversionManager){
        // Each violation becomes a feature at its end location, keyed by its end timestamp, with a
        // bubble bitmap built from the same text as its info window.
        speedingViolations.forEach {
            eventFeatures.add(MojioFeature(
                it.endTimestamp,
                LatLng(it.endLocation.lat.toDouble(), it.endLocation.lng.toDouble()),
                SPEEDING_IMAGE,
                selectedImageId = SPEEDING_IMAGE+ SELECTED,
                selectedAnchor = AnchorPos.BOTTOM_EVENT,
                bitmap = MapMarkerUtils.buildTripEventMarkerWithBubble(
                    context,
                    MapMarkerUtils.EventIcon.SPEEDING, oldTripDetails, true,
                    getInfoWindowTextForSpeeding(it, unitConversionManager)
                ),
                infoWindowText = getInfoWindowTextForSpeeding(it, unitConversionManager),
                infoWindowShown = true,
                infractionTag = InfractionTag(R.color.infraction_color)
            ))
        }

        // render polylines
        speedingViolations.withIndex().forEach {
            // The index suffix gives two violations the sources TRIP_SPEED_POLYLINE_SOURCE0 and
            // TRIP_SPEED_POLYLINE_SOURCE1.
            map?.setSpeedingPolyline(TRIP_SPEED_POLYLINE_SOURCE + it.index, it.value.polyline, context)
        }

        // Pushes the whole list, harsh events included, to the events source.
        map?.setSourceFeatures(EVENTS_SOURCE, eventFeatures)
    }

    fun updateZoomBoundsToFirstAndLastPointOnCameraIdle() {
        // The refit itself happens in onCameraIdle, after the camera stops moving.
        shouldUpdateOnIdle = true
    }

    fun setTrip(trip: Trip) {
        // Calls before the map layout is resolved only store the trip for the layout callback to
        // replay. A trip equal to the one already shown is ignored, so the features are not
        // rebuilt for the same data.
        if (!isMapLayoutResolved) {
            this.trip = trip
            return
        }
        // Relies on Trip equality, so setting an equal trip again redraws nothing.
        if (this.trip == trip) return

        this.trip = trip
        convertEventsToMarkerFeatures(trip)

        // Without a polyline, no origin, destination or route is drawn and the camera is not
        // moved.
        trip.polyline?.let {
            setPolyline(it)
        }
        // Pushed even when the trip has no polyline, so event markers still appear.
        map?.setSourceFeatures(EVENTS_SOURCE, eventFeatures)
    }


    /////////////////// Private Helpers /////////////////////////////
    /**
     * Notifies the listener of the click once a trip is shown, then drops the listener.
     */
    private fun toFullScreenMap() {
        // Before a trip is set, the tap is ignored and the listener is kept.
        if (trip != null) {
            listener?.onMapClicked()
            listener = null
        }
    }

    private fun setZoomBoundsToFirstAndLastPoint() {
        // Any non-empty decoded polyline qualifies. A single point yields zero-size bounds, which
        // updateCamera shows at the default zoom.
        trip?.polyline?.let {
            PolyUtil.decode(it)
                .takeIf { latLngList -> latLngList.size >= 1 }
                ?.let { updateCamera(it) }
        }
    }

    private fun convertEventsToMarkerFeatures(trip: Trip) {
        // Cleared first so repeated calls do not pile up markers.
        eventFeatures.clear()

        // numbering follows every supported-type event, including skipped ones
        var i = 1
        // Only acceleration, deceleration and turning events pass the filter. Turning becomes
        // UNSUPPORTED when the cornering flag is off.
        trip.harshEvents?.filter {
            it.harshEventState.eventType == HarshEventType.ACCELERATION
                    || it.harshEventState.eventType == HarshEventType.DECELERATION
                    || it.harshEventState.eventType == HarshEventType.TURNING
        }?.map { e ->
            when (e.harshEventState.eventType) {
                HarshEventType.ACCELERATION -> ACCEL_IMAGE
                HarshEventType.DECELERATION -> DECEL_IMAGE
                HarshEventType.TURNING ->
                    when (context.getBoolean(R.bool.trip_overview_harsh_event_cornering_supported)) {
                        false -> UNSUPPORTED
                        true -> CORNERING_IMAGE
                    }
                else -> UNSUPPORTED
            } to e
        }?.forEach {
            val location = it.second.location
            // Events without a location are skipped too, but i still advances.
            if (it.first != UNSUPPORTED && location != null) {
                // The id joins the timestamp with the running number. For example, the third
                // counted event at timestamp 1000 gets 10003, which keeps ids apart when
                // timestamps repeat.
                eventFeatures.add(
                    MojioFeature(
                    it.second.harshEventState.timestamp.toString() + i.toString(),
                    LatLng(location.lat.toDouble(), location.lng.toDouble()),
                    it.first,
                    selectedImageId = it.first + SELECTED,
                    selectedAnchor = AnchorPos.BOTTOM_EVENT,
                    infoWindowText = getInfoWindowText(it.second),
                    infoWindowShown = true
                ))
            }
            i++
        }
    }

    private fun setPolyline(tripPolyline: String) {
        // Does nothing before layout; the trip is drawn when onMapLayout replays it.
        if (!isMapLayoutResolved) {
            return
        }

        // An empty decode draws nothing and leaves the camera alone.
        PolyUtil.decode(tripPolyline)
        .takeIf { it.size >= 1 }
        ?.let { list ->
            map?.setSourceFeatures(
                START_SOURCE,
                listOf(
                    MojioFeature(
                        id = ORIGIN_IMAGE,
                        position = list.first(),
                        imageId = ORIGIN_IMAGE,
                        anchor = AnchorPos.CENTER,
                        infoWindowShown = false
                    )
                )
            )

            // The destination is tagged with the trip's end address and the vehicle name, which
            // onInfoWindowClick reads for the Street View title. The origin shows no info window.
            map?.setSourceFeatures(
                END_SOURCE,
                listOf(
                    MojioFeature(
                        id = DESTINATION_IMAGE,
                        position = list.last(),
                        imageId = DESTINATION_IMAGE,
                        anchor = AnchorPos.BOTTOM,
                        addressNameTag = AddressNameTag(
                            trip?.endLocation?.address?.formattedAddress,
                            vehicleName
                        )
                    )
                )
            )

            // The camera then fits every point of the route, not just the two ends.
            map?.setSourcePolyline(TRIP_POLYLINE_SOURCE, tripPolyline, context)
            updateCamera(list)
        }
    }

    private fun updateCamera(latLngList: List<LatLng>) {
        if (!isMapLayoutResolved) {
            return
        }

        // Builds the smallest box containing every point. The list must be non-empty, because
        // building an empty LatLngBounds.Builder throws; both callers check this.
        val latLngBounds = LatLngBounds.Builder().apply {
            latLngList.forEach { include(it) }
        }.build()

        // For example, a 30 m trip is centred at zoom 16, while a 2 km trip is fitted with padding
        // pixels on each side.
        if (shouldSetToMaxZoom(latLngBounds)) {
            map?.moveCamera(CameraUpdateFactory.newLatLngZoom(latLngBounds.center, DEFAULT_CAMERA_ZOOM))
        } else {
            map?.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, padding))
        }
    }

    private fun setupImages() {
        map?.apply {
            // Origin and destination pins use the lastTripCardPinTint colour resolved from the
            // theme.
            addBitmap(ORIGIN_IMAGE, MapMarkerUtils.buildPointMarker(context, resolveColorAttr(context, R.attr.lastTripCardPinTint)))
            addBitmap(DESTINATION_IMAGE, MapMarkerUtils.buildLocationMarker(context,resolveColorAttr(context, R.attr.lastTripCardPinTint)))

            // Each event type gets an unselected icon and a selected icon whose bubble names the
            // event, registered under the base id plus SELECTED.
            addBitmap(ACCEL_IMAGE, MapMarkerUtils.buildTripEventMarker(context, MapMarkerUtils.EventIcon.ACCEL, R.color.event_unselected_icon, true))
            addBitmap(
                ACCEL_IMAGE + SELECTED,
                MapMarkerUtils.buildTripEventMarkerWithBubble(
                    context, MapMarkerUtils.EventIcon.ACCEL, oldTripDetails, true, context.getString(getBubbleText(HarshEventType.ACCELERATION))
                )
            )

            addBitmap(DECEL_IMAGE, MapMarkerUtils.buildTripEventMarker(context, MapMarkerUtils.EventIcon.BRAKE, R.color.event_unselected_icon, true))
            addBitmap(
                DECEL_IMAGE + SELECTED,
                MapMarkerUtils.buildTripEventMarkerWithBubble(
                    context, MapMarkerUtils.EventIcon.BRAKE, oldTripDetails, true, context.getString(getBubbleText(HarshEventType.DECELERATION))
                ),
            )

            // Registered only when cornering is enabled, the same flag under which turning events
            // are given CORNERING_IMAGE.
            if(context.getBoolean(R.bool.trip_overview_harsh_event_cornering_supported)) {
                addBitmap(CORNERING_IMAGE, MapMarkerUtils.buildTripEventMarker(context, MapMarkerUtils.EventIcon.CORNERING, R.color.event_unselected_icon, true))
                addBitmap(
                    CORNERING_IMAGE + SELECTED,
                    MapMarkerUtils.buildTripEventMarkerWithBubble(
                        context, MapMarkerUtils.EventIcon.CORNERING, oldTripDetails, true, context.getString(getBubbleText(HarshEventType.TURNING))
                    )
                )
            }

            if(context.getBoolean(R.bool.trip_overview_harsh_event_speeding_supported)) {
                addBitmap(SPEEDING_IMAGE, MapMarkerUtils.buildTripEventMarker(context, MapMarkerUtils.EventIcon.SPEEDING, R.color.event_unselected_icon, true))
                // The selected speeding image is the same icon in the infraction colour, without a
                // bubble.
                addBitmap(SPEEDING_IMAGE + SELECTED, MapMarkerUtils.buildTripEventMarker(context, MapMarkerUtils.EventIcon.SPEEDING, R.color.infraction_color, true))
            }
        }
    }

    private fun getInfoWindowTextForSpeeding(speedingViolation: SpeedingViolation, unitConversionManager: UnitConversionManager): String {
        // The result is the over_format string filled with the rounded value, the unit label and
        // the over word.
        val speedUnit = unitConversionManager.speedUnit

        val speedUnitString: String =
            if(speedUnit == SpeedUnit.KILOMETERS_PER_HOUR) {
                context.getString(R.string.kmph)
            } else {
                // The mph label is lower-cased in the default locale; the km/h label is used as
                // is.
                context.getString(R.string.mph).toLowerCase(Locale.getDefault())
            }

        // Miles per hour reads averageSpeedDelta.value and km/h reads baseValue. The when has no
        // else, so it is exhaustive over SpeedUnit.
        val speedLimit = when (speedUnit) {
            SpeedUnit.MILES_PER_HOUR ->  speedingViolation.averageSpeedDelta.value
            SpeedUnit.KILOMETERS_PER_HOUR -> speedingViolation.averageSpeedDelta.baseValue
        }

        val formattedSpeedLimit = ContentUtils.roundForSignificance(speedLimit, 1)

        return context.getString(R.string.over_format, formattedSpeedLimit, speedUnitString, context.getString(R.string.over))
    }

    // maps a harsh event type to the text shown in its marker bubble
    private fun getBubbleText(harshEventType: HarshEventType) =
        when (harshEventType) {
            HarshEventType.ACCELERATION -> R.string.trip_details_marker_rapid_accels
            HarshEventType.DECELERATION -> R.string.trip_details_marker_harsh_brakes
            HarshEventType.TURNING -> R.string.trip_details_marker_cornering
            else -> R.string.vehicle_trip_details_full_map_unknown
        }

    private fun getInfoWindowText(it: Any) : String {
        val data = it
        // Accepts any object. Harsh events get their bubble text, idle events a duration and a
        // time, and anything else the unknown text.
        return when (data) {
            is HarshEvent -> {
                data.harshEventState?.eventType?.let {
                    context.getString(getBubbleText(it))
                } ?: context.getString(R.string.vehicle_trip_details_full_map_unknown)
            }
            is IdleEvent -> {
                val duration = data.idleState?.duration?.baseValue
                val timestamp = data.location?.timestamp
                // The duration is divided by 1000 before formatting, so 90000 becomes 90.0. A
                // missing duration or timestamp formats a zero duration, with timestamp 0 when the
                // location time is absent.
                if (duration != null && timestamp != null) {
                    context.getString(R.string.vehicle_trip_details_full_map_idle,
                        TimeUtils.convertDurationToDaysHoursMinutes(context, data.idleState.duration.baseValue / 1000),
                        TimeUtils.formatTime(context, data.location!!.timestamp))
                } else {
                    context.getString(R.string.vehicle_trip_details_full_map_idle,
                        TimeUtils.convertDurationToDaysHoursMinutes(context, 0.0),
                        TimeUtils.formatTime(context, data.location?.timestamp?:0))
                }
            }
            else -> context.getString(R.string.vehicle_trip_details_full_map_unknown)
        }
    }

    /**
     * Compares the distance between the diagonal corners of the bounds, in meters, with
     * MIN_BOUNDS_DISTANCE_METERS.
     */
    private fun shouldSetToMaxZoom(bounds: LatLngBounds) =
        LocationUtils.distanceBetween(bounds.northeast, bounds.southwest) < MIN_BOUNDS_DISTANCE_METERS
}
