/*
 * Shows one device's settings page. The ids come from newInstance arguments, and the asset/device
 * map loader fills the name, IMEI and status on every delivery. Separately, onResume and onPause
 * bracket a Bluetooth scan. The scan runs as a chain of callbacks: startBleScan leads to
 * onBleFound, which asks for the status, and the status arrives in onBleDataReceived. Any step may
 * end in onBleError instead. SyncUpDriveLeManager is a shared object, so the scan started on
 * resume is stopped and disconnected on pause.
 */
package io.moj.mobile.android.motion.ui.settings.devices.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.loader.app.LoaderManager
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.loader.AssetDeviceMapLoaderCallbacks
import io.moj.mobile.android.motion.data.model.AssetDeviceMap
import io.moj.mobile.android.motion.service.ble.drive.BleState
import io.moj.mobile.android.motion.service.ble.drive.MdiInfo
import io.moj.mobile.android.motion.service.ble.drive.SyncUpDriveLeManager
import io.moj.mobile.android.motion.ui.settings.SettingsFragment
import io.moj.mobile.android.motion.ui.settings.devices.DeviceStatus
import io.moj.mobile.android.motion.ui.settings.devices.determineDriveDeviceStatus
import io.moj.mobile.android.motion.util.VehicleUtils

/**
 * One device: its name (the vehicle it is in, or its place among the user's devices), IMEI and
 * status, with a way to show it on the map. While shown, it reads the status of a SyncUp Drive
 * dongle nearby over Bluetooth (SyncUpDriveLeManager).
 */
class DeviceSettingsFragment : SettingsFragment(), AssetDeviceMapLoaderCallbacks.Listener, SyncUpDriveLeManager.BleCallback {

    private lateinit var deviceId: String
    /**
     * Optional; when it is null or not in the map, the asset is found by the device it carries.
     */
    private var assetId: String? = null
    /**
     * The device's place in the user's device list, counted from 1, used only for the fallback
     * name; 0 when the caller found no place.
     */
    private var sortedId: Int = 0

    private lateinit var nameTextView: TextView
    private lateinit var imeiTextView: TextView
    private lateinit var statusTextView: TextView
    /**
     * Shows the Bluetooth progress: searching, reading, the read status or an error.
     */
    private lateinit var bleStatusTextView: TextView

    override fun getTitleResId(): Int = R.string.device_settings_title

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = requireArguments()
        deviceId = args.getString(ARG_DEVICE_ID)!!
        assetId = args.getString(ARG_ASSET_ID)
        sortedId = args.getInt(ARG_SORTED_ID)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_device_settings, container, false)
        nameTextView = view.findViewById(R.id.txt_device_name)
        imeiTextView = view.findViewById(R.id.txt_device_imei)
        statusTextView = view.findViewById(R.id.txt_device_status)
        bleStatusTextView = view.findViewById(R.id.txt_device_ble_status)
        view.findViewById<View>(R.id.btn_show_on_map).setOnClickListener {
            // Needs only deviceId, so the button works before the map has loaded.
            settingsActivity.onShowDeviceOnMapSelected(deviceId)
        }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        LoaderManager.getInstance(this).initLoader(LOADER_ID_ASSET_DEVICE_MAP, Bundle.EMPTY, AssetDeviceMapLoaderCallbacks(requireContext(), this))
    }

    override fun onResume() {
        super.onResume()
        // The manager is initialised on each resume, before the scan starts.
        SyncUpDriveLeManager.initialize(requireContext())
        // Reset on each resume, since an earlier visit may have left a status or an error on it.
        bleStatusTextView.setText(R.string.device_ble_searching)
        SyncUpDriveLeManager.startBleScan(this)
    }

    override fun onPause() {
        super.onPause()
        // Paired with the scan started in onResume; the manager is also disconnected from any
        // dongle it reached.
        SyncUpDriveLeManager.stopBleScan()
        SyncUpDriveLeManager.disconnect()
    }

    override fun onBleFound() {
        bleStatusTextView.setText(R.string.device_ble_reading)
        // Passes this fragment again, so the reading ends in onBleDataReceived or onBleError.
        SyncUpDriveLeManager.pullMdiStatusFromDevice(this)
    }

    override fun onBleDataReceived(mdiInfo: MdiInfo) {
        // GPS and network show as on/off text, and a true syncUpDriveStatus reads as muted. For
        // example, gps true, network false and drive status true give on, off, muted.
        bleStatusTextView.text = getString(R.string.device_ble_status, onOff(mdiInfo.gpsStatus), onOff(mdiInfo.networkStatus),
            getString(if (mdiInfo.syncUpDriveStatus) R.string.device_ble_muted else R.string.device_ble_not_muted))
    }

    override fun onBleError(state: BleState, throwable: Throwable) {
        // failureTimes is the manager's shared counter; this fragment only increases it. The
        // state's enum name is shown in lower case.
        SyncUpDriveLeManager.failureTimes++
        bleStatusTextView.text = getString(R.string.device_ble_error, state.name.lowercase())
    }

    private fun onOff(on: Boolean) = getString(if (on) R.string.device_ble_on else R.string.device_ble_off)

    override fun onAssetDeviceMapLoaded(assetDeviceMap: AssetDeviceMap?, isFirstLoad: Boolean) {
        // A delivery that arrives while the fragment has no context is ignored.
        val context = context ?: return
        val device = assetDeviceMap?.getDevice(deviceId)
        // Prefers the asset passed in; when assetId is null or unknown, it falls back to the asset
        // holding this device.
        val asset = assetDeviceMap?.getAsset(assetId) ?: assetDeviceMap?.getAssetWithDeviceId(deviceId)

        // Uses the vehicle's normalised name when the asset has a vehicle. Otherwise the numbered
        // default is used: sortedId 2 formats the device-name string with 2.
        nameTextView.text = asset?.vehicle?.vehicle?.let { VehicleUtils.normalizeVehicleName(context, it) }
            ?: getString(R.string.device_settings_device_name, sortedId)
        // A device missing from the map leaves the IMEI blank.
        imeiTextView.text = device?.imei
        statusTextView.setText(
            when (determineDriveDeviceStatus(context, asset)) {
                DeviceStatus.ACTIVE -> R.string.device_status_active
                DeviceStatus.UNPLUGGED -> R.string.device_status_unplugged
                DeviceStatus.OFFLINE -> R.string.device_status_offline
            }
        )
    }

    companion object {
        private const val ARG_DEVICE_ID = "ARG_DEVICE_ID"
        private const val ARG_ASSET_ID = "ARG_ASSET_ID"
        private const val ARG_SORTED_ID = "ARG_SORTED_ID"
        private const val LOADER_ID_ASSET_DEVICE_MAP = 0

        fun newInstance(deviceId: String, assetId: String?, sortedId: Int): DeviceSettingsFragment {
            return DeviceSettingsFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_DEVICE_ID, deviceId)
                    putString(ARG_ASSET_ID, assetId)
                    putInt(ARG_SORTED_ID, sortedId)
                }
            }
        }
    }
}
