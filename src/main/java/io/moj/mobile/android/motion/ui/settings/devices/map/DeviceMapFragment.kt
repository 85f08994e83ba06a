/*
 * Shows one device's last known position as a single marker on a Google map. Two inputs arrive on
 * their own and in either order: the map comes from getMapAsync and the position comes from the
 * asset-device loader. Each input is stored in a field, then showLocation is called, and it draws
 * only once both are present. A later load redraws the marker and recentres the camera. A load
 * with no position leaves the marker that was drawn last in place, because showLocation returns
 * before clearing. The device id comes from the arguments written by newInstance.
 */
package io.moj.mobile.android.motion.ui.settings.devices.map

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.loader.app.LoaderManager
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.loader.AssetDeviceMapLoaderCallbacks
import io.moj.mobile.android.motion.data.model.AssetDeviceMap
import io.moj.mobile.android.motion.ui.settings.SettingsFragment

/**
 * Shows the last known place of a device on the map.
 */
class DeviceMapFragment : SettingsFragment(), AssetDeviceMapLoaderCallbacks.Listener {

    private lateinit var deviceId: String
    private var map: GoogleMap? = null
    private var location: LatLng? = null

    override fun getTitleResId(): Int = R.string.device_map_title

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws when the arguments lack a device id, so creating the fragment through
        // newInstance is what makes this line succeed.
        deviceId = requireArguments().getString(ARG_DEVICE_ID)!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_device_map, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After a configuration change the child fragment manager restores the map fragment
        // itself, so it is looked up first and only created and added when absent; this avoids a
        // second map in the same container.
        val mapFragment = childFragmentManager.findFragmentById(R.id.container_map) as? SupportMapFragment
            ?: SupportMapFragment.newInstance().also {
                childFragmentManager.beginTransaction().replace(R.id.container_map, it).commit()
            }
        mapFragment.getMapAsync { googleMap ->
            map = googleMap
            showLocation()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        LoaderManager.getInstance(this).initLoader(LOADER_ID_ASSET_DEVICE_MAP, Bundle.EMPTY, AssetDeviceMapLoaderCallbacks(requireContext(), this))
    }

    override fun onAssetDeviceMapLoaded(assetDeviceMap: AssetDeviceMap?, isFirstLoad: Boolean) {
        // The vehicle's place is newer than the device's when the device is in a vehicle.
        val deviceLocation = assetDeviceMap?.getAssetWithDeviceId(deviceId)?.location
            ?: assetDeviceMap?.getDevice(deviceId)?.location
        val lat = deviceLocation?.lat
        val lng = deviceLocation?.lng
        // Both coordinates must be present; with either missing the location becomes null and
        // showLocation changes nothing on the map.
        location = if (lat != null && lng != null) LatLng(lat.toDouble(), lng.toDouble()) else null
        showLocation()
    }

    private fun showLocation() {
        val map = map ?: return
        val location = location ?: return
        // Clearing first keeps exactly one marker when the position is loaded again.
        map.clear()
        map.addMarker(MarkerOptions().position(location))
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, DEFAULT_ZOOM))
    }

    companion object {
        private const val ARG_DEVICE_ID = "ARG_DEVICE_ID"
        private const val LOADER_ID_ASSET_DEVICE_MAP = 0
        private const val DEFAULT_ZOOM = 15f

        /**
         * The device id travels in the arguments, so it survives the fragment being recreated and
         * is read back in onCreate.
         */
        fun newInstance(deviceId: String): DeviceMapFragment {
            return DeviceMapFragment().apply {
                arguments = Bundle().apply { putString(ARG_DEVICE_ID, deviceId) }
            }
        }
    }
}
