/*
 * Shows a list of tow destinations, each row with its title-cased name and address, its distance
 * from an origin point, and a small non-interactive map centred on a mechanic marker. loadList
 * supplies the rows and the origin, and onBindViewHolder fills each recycled ViewHolder. bind
 * stores the destination in the MapView's tag, and setMapLocation reads it back from there.
 * Because the map arrives asynchronously, setMapLocation runs both right after binding and again
 * from onMapReady. Tapping a row passes its destination to the listener.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.roadsideAssistance.tow

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions

import io.moj.java.sdk.model.enums.DistanceUnit
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.shared.toMojioFeature
import io.moj.mobile.android.motion.util.LocationUtils
import io.moj.motion.base.map.MapMarkerUtils
import io.moj.mobile.android.motion.util.extension.app
import io.moj.mobile.android.motion.util.extension.setFeature
import io.moj.mobile.module.utility.android.common.StringUtils
import io.moj.mobile.module.utility.android.extension.resolveColorAttr
import io.moj.motion.base.core.model.AllstateTowDestination
import io.moj.motion.base.core.model.MojioLatLng
import io.moj.motion.base.preferences.Preference
import io.moj.motion.base.util.ContentUtils
import io.moj.motion.base.util.MeasurementUnit
import io.moj.motion.base.util.UnitConversionManager

import kotlin.math.round as rint

import org.koin.android.ext.android.get

class TowMechanicsListAdapter(context: Context,  private val listener: OnItemSelectedListener) : RecyclerView.Adapter<TowMechanicsListAdapter.ViewHolder>() {

    /**
     * Starts empty, so getItemCount returns 0 until loadList is called.
     */
    private var list: List<AllstateTowDestination> = ArrayList()
    /**
     * Built once in init and reused as the marker bitmap on every row's map.
     */
    private val mechanicPointMarker: Bitmap?
    private var origin: LatLng? = null
    private var vehicleBitmap: Bitmap? = null
    private var vehicleLatLng: LatLng? = null


    companion object {
        /**
         * The same zoom is used for every row, so all previews show a similar area around their
         * marker.
         */
        private const val MAP_CAMERA_ZOOM_DEFAULT = 12.0f
    }

    interface OnItemSelectedListener {
        fun onItemSelected(allstateTowDestination: AllstateTowDestination)
    }

    init {
        mechanicPointMarker = MapMarkerUtils.buildMechanicBubbleMarker(context, ContextCompat.getDrawable(context, R.drawable.ic_mechanic), context.resolveColorAttr(R.attr.accentOneColor))
    }

    /**
     * Stores the vehicle marker data, then rebinds every visible row through notifyDataSetChanged.
     */
    fun addVehicleMarkerData(bitmap: Bitmap?, latLng: LatLng?) {
        vehicleBitmap = bitmap
        vehicleLatLng = latLng
        notifyDataSetChanged()
    }


    /**
     * Inner class, so it reads the adapter's origin and mechanicPointMarker directly.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener, OnMapReadyCallback{
        private val context: Context
        private val name: TextView
        private val address: TextView
        private val distanceView: TextView
        private val mapView: MapView
        private var clickListener: OnItemSelectedListener? = null
        private var towDestination: AllstateTowDestination? = null
        private var map: GoogleMap? = null


        init {
            context = itemView.context
            name = itemView.findViewById<View>(R.id.txt_title) as TextView
            address = itemView.findViewById<View>(R.id.txt_address) as TextView
            distanceView = itemView.findViewById<View>(R.id.txt_distance) as TextView
            mapView = itemView.findViewById<View>(R.id.map_container) as MapView
            // MapView needs onCreate before getMapAsync; the null bundle means no saved map state
            // is restored.
            mapView.onCreate(null)
            mapView.getMapAsync(this)
            mapView.isClickable = false
        }

        /**
         * Switches off gestures, zoom controls and the toolbar so the map acts as a static
         * preview, then draws the destination that is currently in the tag.
         */
        override fun onMapReady(googleMap: GoogleMap) {
            MapsInitializer.initialize(itemView.context.applicationContext)
            googleMap.mapType = GoogleMap.MAP_TYPE_NORMAL
            googleMap.uiSettings.isAllGesturesEnabled= false
            googleMap.uiSettings.isZoomControlsEnabled= false
            googleMap.uiSettings.isMapToolbarEnabled= false
            map = googleMap
            if (map != null) {
                map?.setMapStyle(  MapStyleOptions.loadRawResourceStyle(
                    itemView.context, R.raw.google_map_style));
            }
            setMapLocation()
        }

        fun setMapLocation() {
            // Until onMapReady has stored the map there is nothing to draw; onMapReady calls this
            // method again later.
            if(map == null) return
            if (map != null) {
                // Holders are recycled, so the previous row's marker must be removed before the
                // new one is added.
                map?.clear() //clear old markers

                val allstateTowDestination: AllstateTowDestination = mapView.tag as AllstateTowDestination;
                val marker: MojioLatLng? = allstateTowDestination.location

                // If the destination has no location, the map stays cleared and the camera does
                // not move.
                marker?.let {
                    map?.setFeature(marker.latLng.toMojioFeature(), mechanicPointMarker!!)
                    map?.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.latLng, MAP_CAMERA_ZOOM_DEFAULT))

                }
            }
        }

        override fun onClick(v: View) {
            // Both values are set only by bind, so clicks before binding do nothing.
            if (towDestination != null && clickListener != null) {
                clickListener!!.onItemSelected(towDestination!!)
            }
        }

        fun bind(listener: TowMechanicsListAdapter.OnItemSelectedListener?, towDestination: AllstateTowDestination) {
                this.clickListener = listener
                this.towDestination = towDestination
                itemView.setOnClickListener(this)
                val locale = context.resources.configuration.locale
                // setMapLocation reads the destination back from this tag, so it must be set
                // before onBindViewHolder calls setMapLocation.
                mapView.tag = towDestination

                name.text = StringUtils.toTitleCase(towDestination.name)
                address.text = StringUtils.toTitleCase(towDestination.address)
                // The label comes from UnitConversionManager, while the conversion below follows
                // the MEASUREMENT_UNIT preference.
                val unitLabel = context.getString(ContentUtils.getLabel(context.app.get<UnitConversionManager>().distanceUnit))
                if (origin != null && towDestination.location != null) {
                    // The rounded value is converted as meters. Example: 1609.4 rounds to 1609,
                    // which gives about 0.9998 mi in imperial and is shown as "1.00".
                    val distance = rint(LocationUtils.distanceBetween(towDestination.location!!.latLng, origin!!)).toDouble()
                    val convertedDistance = if (Preference.MEASUREMENT_UNIT.getValue(context) == MeasurementUnit.METRIC.key) {
                        DistanceUnit.METERS.convertTo(DistanceUnit.KILOMETERS).convert(distance.toFloat()).toDouble()
                    } else {
                        DistanceUnit.METERS.convertTo(DistanceUnit.MILES).convert(distance.toFloat()).toDouble()
                    }
                    // Formatting uses the device locale, so the decimal separator can be a comma.
                    // For example, 2457 m gives 2.457 km, shown as "2,46" or "2.46".
                    val truncatedDistance = String.format(locale, "%.2f", convertedDistance)

                    val distanceText = context.getString(R.string.car_status_info_odometer_value_format, truncatedDistance, unitLabel)

                    distanceView.text = distanceText
                    // Screen readers hear the distance wrapped in the "away" phrase instead of the
                    // bare number.
                    distanceView.contentDescription = context.getString(R.string.accessibility_away, distanceText)
                }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TowMechanicsListAdapter.ViewHolder {
        val v: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_vendor_info, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: TowMechanicsListAdapter.ViewHolder, position: Int) {
        // bind must run first because it sets the tag that setMapLocation reads.
        holder.bind(listener, list[position])
        holder.setMapLocation()
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Replaces the whole list and the origin, then rebinds every row so the distances are
     * recomputed.
     */
    fun loadList(list: List<AllstateTowDestination>, origin: LatLng) {
        this.list = list
        this.origin = origin
        notifyDataSetChanged()
    }
}
