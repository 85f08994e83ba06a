/*
 * Connects the devices list to the settings activity. The presenter is built from the inflated
 * view, with this fragment as the row listener. The loader delivers the asset/device map; the
 * fragment keeps it for numbering devices and passes it to the presenter for display. Row taps and
 * options become calls on settingsActivity, or start CarActivity.
 */
package io.moj.mobile.android.motion.ui.settings.devices.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.loader.app.LoaderManager
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.loader.AssetDeviceMapLoaderCallbacks
import io.moj.mobile.android.motion.data.model.AssetDeviceMap
import io.moj.mobile.android.motion.ui.settings.SettingsFragment
import io.moj.mobile.android.motion.ui.settings.cars.edit.CarActivity

/**
 * The user's vehicles and the devices not in a vehicle yet. A row opens the device's settings;
 * the edit option opens the vehicle's profile and the share option shows the device on the map.
 */
class DevicesListFragment : SettingsFragment(), AssetDeviceMapLoaderCallbacks.Listener,
    BaseDevicesListAdapter.DeviceListListener {

    private lateinit var presenter: BaseDevicesListPresenter
    /**
     * The last delivered map, read only by sortedIdOf; null before the first load.
     */
    private var assetDeviceMap: AssetDeviceMap? = null

    override fun getTitleResId(): Int = R.string.nav_devices

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_devices_list, container, false)
        // Created here, before onActivityCreated starts the loader, so displayDevices never runs
        // without a presenter.
        presenter = VehiclesDevicesListPresenter(view, this)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        LoaderManager.getInstance(this).initLoader(LOADER_ID_ASSET_DEVICE_MAP, Bundle.EMPTY, AssetDeviceMapLoaderCallbacks(requireContext(), this))
    }

    override fun onAssetDeviceMapLoaded(assetDeviceMap: AssetDeviceMap?, isFirstLoad: Boolean) {
        this.assetDeviceMap = assetDeviceMap
        presenter.displayDevices(assetDeviceMap)
    }

    override fun onDeviceSelected(device: ListItem.Device, infoOnly: Boolean) {
        // A device row without an id does nothing; infoOnly is not read here.
        val deviceId = device.device.id ?: return
        settingsActivity.onDeviceSettingsSelected(deviceId, device.device.assetId, sortedIdOf(deviceId))
    }

    override fun onAssetSelected(asset: ListItem.Asset) {
        // A vehicle row opens the settings of the device inside it; a vehicle without a device
        // does nothing.
        val deviceId = asset.asset.deviceId ?: return
        settingsActivity.onDeviceSettingsSelected(deviceId, asset.asset.id, sortedIdOf(deviceId))
    }

    override fun onOptionOneClicked(asset: ListItem.Asset?, device: ListItem.Device?) {
        // Only a vehicle row whose vehicle has an id opens the profile; device-only rows are
        // ignored.
        val vehicleId = asset?.asset?.vehicle?.vehicle?.id ?: return
        startActivity(CarActivity.newIntent(requireContext(), vehicleId))
    }

    override fun onOptionTwoClicked(asset: ListItem.Asset?, device: ListItem.Device?) {
        // The vehicle's device takes precedence; the device row's id is used only when there is no
        // asset or it has no device.
        val deviceId = asset?.asset?.deviceId ?: device?.device?.id ?: return
        settingsActivity.onShowDeviceOnMapSelected(deviceId)
    }

    /**
     * The device's place among the user's devices, counted from 1, which names a device that has
     * no vehicle ("Device 2").
     */
    private fun sortedIdOf(deviceId: String): Int {
        // An id not in the list, or no map yet, gives -1 and so 0. For example, the third device
        // has index 2 and returns 3.
        val index = assetDeviceMap?.devices?.indexOfFirst { it.id == deviceId } ?: -1
        return index + 1
    }

    companion object {
        private const val LOADER_ID_ASSET_DEVICE_MAP = 0
    }
}
