package io.moj.mobile.android.motion.ui.features.vehicles.roadsideAssistance

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Bundle
import com.google.android.gms.maps.model.LatLng
import com.squareup.picasso.Picasso
import io.moj.mobile.android.motion.data.model.DecoratedVehicle
import io.moj.mobile.android.motion.ui.features.vehicles.roadsideAssistance.location.VehicleMapPresenter
import io.moj.mobile.android.motion.ui.features.vehicles.roadsideAssistance.location.toMarker
import io.moj.mobile.android.motion.ui.shared.OnVehicleImageApiBitmapLoaded
import io.moj.motion.base.core.model.AllstateRequest
import io.moj.motion.base.core.model.vehicles.VehiclesStorage
import org.koin.android.ext.android.getKoin

/**
 * A roadside screen about one request that shows the vehicle on a small map. The request comes in
 * the arguments under "ARG_ALLSTATE_REQUEST"; subclasses create [mapPresenter] in onCreateView.
 */
abstract class BaseAllstateVehicleImageUserFragment : BaseAllstateVehicleUserFragment(),
    VehicleMapPresenter.BitmapLoadedListener,
    OnVehicleImageApiBitmapLoaded {

    lateinit var allstateRequest: AllstateRequest

    var mapPresenter: VehicleMapPresenter? = null

    /**
     * Where the marker stands: the vehicle or the place the help is sent to.
     */
    var location: LatLng? = null

    /**
     * A marker image that replaces the vehicle's own when set.
     */
    var fuelMarkerDrawable: Drawable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        allstateRequest = requireArguments().getParcelable(ARG_ALLSTATE_REQUEST)!!
        setVehicleId(allstateRequest.vehicleId)
    }

    /**
     * By default the vehicle is shown where it stands.
     */
    override fun onDecoratedVehicleLoaded(decoratedVehicle: DecoratedVehicle) {
        applyDecoratedMarker(decoratedVehicle)
    }

    /**
     * Shows the vehicle's icon at [location] (or where the vehicle stands), then its picture once
     * loaded.
     */
    protected fun applyDecoratedMarker(decoratedVehicle: DecoratedVehicle) {
        val context = context ?: return
        val marker = decoratedVehicle.toMarker(context) ?: return
        val markerLocation = location?.let { marker.copy(location = it) } ?: marker
        location = markerLocation.location
        mapPresenter?.appendMarker(markerLocation)

        VehiclesStorage.getVehicle(decoratedVehicle.vehicle.id)?.vehicleImage?.url?.let { url ->
            mapPresenter?.loadVehicleImage(getKoin().get<Picasso>(), url, markerLocation.location)
        }
    }

    /**
     * Draws [drawable] as the marker at [location]. False when there is no location or the
     * drawable has no size.
     */
    protected fun tryApplyFuelMarker(drawable: Drawable): Boolean {
        val latLng = location ?: return false
        val width = drawable.intrinsicWidth.takeIf { it > 0 } ?: return false
        val height = drawable.intrinsicHeight.takeIf { it > 0 } ?: return false
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, width, height)
        drawable.draw(Canvas(bitmap))
        mapPresenter?.appendMarker(VehicleMapPresenter.MarkerLocation(bitmap, latLng))
        return true
    }

    override fun onMarkerBitmapLoaded(markerLocation: VehicleMapPresenter.MarkerLocation) {
        location = markerLocation.location
    }

    /**
     * The vehicle's picture is on the map in place of its icon.
     */
    override fun onVehicleImageApiBitmapLoaded(drawable: Drawable) = Unit

    override fun onStart() {
        super.onStart()
        mapPresenter?.onStart()
    }

    override fun onResume() {
        super.onResume()
        mapPresenter?.onResume()
    }

    override fun onPause() {
        mapPresenter?.onPause()
        super.onPause()
    }

    override fun onStop() {
        mapPresenter?.onStop()
        super.onStop()
    }

    override fun onDestroyView() {
        mapPresenter?.onDestroy()
        mapPresenter = null
        super.onDestroyView()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapPresenter?.onLowMemory()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapPresenter?.onSaveInstanceState(outState)
    }

    companion object {
        const val ARG_ALLSTATE_REQUEST = "ARG_ALLSTATE_REQUEST"
    }
}
