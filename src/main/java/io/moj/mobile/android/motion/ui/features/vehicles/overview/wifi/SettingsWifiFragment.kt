/*
 * Shows a vehicle device's Wi-Fi hotspot settings and sends edits to the server. The asset-device
 * map loader finds the device and hands its Mojio to the presenter, and presenter events come back
 * through the listener methods. Each edit goes through updateWifiRadio, which builds a full
 * WifiRadio, stores it in pendingUpdate and calls syncData to send it. The server's reply reaches
 * the fragment through UpdateWifiCallback. Only a successful reply writes the new settings into
 * the cached mojio and redraws, so a failure leaves the screen on the old values and keeps
 * pendingUpdate for a resend.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.overview.wifi

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.loader.app.LoaderManager
import io.moj.java.sdk.model.Mojio
import io.moj.java.sdk.model.response.MessageResponse
import io.moj.java.sdk.model.values.WifiRadio
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.data.callback.LoggingCallback
import io.moj.mobile.android.motion.data.loader.AssetDeviceMapLoaderCallbacks
import io.moj.mobile.android.motion.data.model.AssetDeviceMap
import io.moj.mobile.android.motion.util.UrlUtils
import io.moj.mobile.android.motion.util.weak
import io.moj.motion.base.core.BaseFragment
import org.koin.android.ext.android.getKoin
import retrofit2.Call
import retrofit2.Response

/**
 * The Wi-Fi hotspot of a vehicle's device: turning it on or off and changing its SSID and
 * password. The device is the one with [ARG_MOJIO_ID], or else the one plugged into the vehicle
 * [ARG_VEHICLE_ID].
 */
class SettingsWifiFragment : BaseFragment(), SettingsWifiPresenter.OnSettingsChangedListener,
    AssetDeviceMapLoaderCallbacks.Listener {

    /**
     * When both arguments are set, the device is looked up by this id first; vehicleId is only the
     * fallback.
     */
    private val mojioId: String? by lazy { arguments?.getString(ARG_MOJIO_ID) }
    private val vehicleId: String? by lazy { arguments?.getString(ARG_VEHICLE_ID) }

    /**
     * Created in onCreateView, so listener callbacks and onAssetDeviceMapLoaded must not run
     * before the view exists.
     */
    private lateinit var presenter: SettingsWifiPresenter

    /**
     * The device shown, once loaded.
     */
    private var mojio: Mojio? = null

    /**
     * The settings sent by the last change, kept for a retry.
     */
    private var pendingUpdate: Pair<String, WifiRadio>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_settings_wifi, container, false)
        presenter = SettingsWifiPresenter(root, this)
        activity?.setTitle(R.string.settings_wifi_title)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The callbacks report to onAssetDeviceMapLoaded, which can run more than once; each call
        // that finds a device replaces mojio and redraws.
        LoaderManager.getInstance(this).initLoader(
            LOADER_ID_ASSET_DEVICE_MAP, Bundle.EMPTY, AssetDeviceMapLoaderCallbacks(requireContext(), this)
        )
    }

    override fun onAssetDeviceMapLoaded(assetDeviceMap: AssetDeviceMap?, isFirstLoad: Boolean) {
        // Example: mojioId "m1" with no device "m1" in the map falls through to
        // getDeviceWithAssetId(vehicleId). A null mojioId goes straight to that lookup, and a null
        // map gives null, so nothing is shown.
        val device = mojioId?.let { assetDeviceMap?.getDevice(it) } ?: assetDeviceMap?.getDeviceWithAssetId(vehicleId)
        device?.mojio?.let {
            mojio = it
            presenter.setMojio(it)
        }
    }

    override fun onMasterSwitchChanged(mojio: Mojio?, enabled: Boolean) {
        mojio ?: return
        // Turning the switch off sends a null status rather than a distinct "off" value; turning
        // it on sends CONNECTED.
        updateWifiRadio(mojio) { status = if (enabled) WifiRadio.Status.CONNECTED else null }
    }

    override fun onSSIDClicked(mojio: Mojio?) {
        mojio ?: return
        // The dialog starts with the current SSID, and only a non-blank entry reaches
        // updateWifiRadio.
        showEditDialog(R.string.settings_wifi_ssid, mojio.wifiRadio?.ssid, false) { ssid ->
            updateWifiRadio(mojio) { this.ssid = ssid }
        }
    }

    override fun onPasswordClicked(mojio: Mojio?) {
        mojio ?: return
        showEditDialog(R.string.settings_wifi_password, mojio.wifiRadio?.password, true) { password ->
            updateWifiRadio(mojio) { this.password = password }
        }
    }

    override fun onDataUsageClicked() {
        UrlUtils.launch(requireContext(), R.string.wifi_data_usage_url)
    }

    /**
     * onSave gets the trimmed text and is skipped when that text is empty, so "   " never replaces
     * a value. Cancel does nothing.
     */
    private fun showEditDialog(@StringRes titleRes: Int, value: String?, isPassword: Boolean, onSave: (String) -> Unit) {
        val input = EditText(requireContext()).apply {
            setText(value)
            // The visible-password variation keeps the password readable while it is edited.
            inputType = InputType.TYPE_CLASS_TEXT or
                if (isPassword) InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD else InputType.TYPE_TEXT_VARIATION_NORMAL
        }
        AlertDialog.Builder(requireContext())
            .setTitle(titleRes)
            .setView(input)
            .setPositiveButton(R.string.save) { _, _ ->
                input.text.toString().trim().takeIf { it.isNotEmpty() }?.let(onSave)
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * Sends the device's Wi-Fi settings with [change] applied; the screen shows the change once the
     * server has taken it.
     */
    private fun updateWifiRadio(mojio: Mojio, change: WifiRadio.() -> Unit) {
        // The current settings are copied into a new object, so the cached mojio keeps its old
        // values until the server accepts the change.
        val current = mojio.wifiRadio
        val updated = WifiRadio().apply {
            ssid = current?.ssid
            password = current?.password
            status = current?.status
            // change runs after the copy, so the field it sets overrides the copied value and the
            // other two fields go out unchanged.
            change()
        }
        // A device without an id sends nothing, and any earlier pendingUpdate stays as it was.
        val id = mojio.id ?: return
        // The update is stored before sending, so a later syncData with the same request code can
        // resend it after a failure.
        pendingUpdate = id to updated
        syncData(REQUEST_CODE_UPDATE_WIFI)
    }

    override fun syncData(requestCode: Int) {
        if (requestCode != REQUEST_CODE_UPDATE_WIFI) {
            return
        }
        // With no pending update this is a no-op.
        val (id, wifiRadio) = pendingUpdate ?: return
        dialogHelper?.showProgress(R.string.saving)
        // The callback carries the radio that was sent, so a success applies exactly those values
        // and not anything edited since.
        getKoin().get<MojioClient>().v2Api?.updateWifiRadio(id, wifiRadio)
                ?.enqueue(UpdateWifiCallback(this, wifiRadio))
    }

    private fun onWifiUpdated(wifiRadio: WifiRadio) {
        dialogHelper?.dismissProgress()
        // Cleared only on success, so a later syncData call does not resend the settings again.
        pendingUpdate = null
        mojio?.let {
            it.wifiRadio = wifiRadio
            presenter.setMojio(it)
        }
    }

    /**
     * pendingUpdate is left set, and the error dialog gets the request code that syncData accepts.
     */
    private fun onWifiUpdateFailed() {
        dialogHelper?.showNetworkError(true, REQUEST_CODE_UPDATE_WIFI)
    }

    /**
     * Reports the server's answer back to the fragment that made the request.
     */
    private class UpdateWifiCallback(parent: SettingsWifiFragment, private val wifiRadio: WifiRadio) :
        LoggingCallback<MessageResponse>(parent.context, TAG) {

        /**
         * The fragment is held through weak. When parentRef is null, the outcome is dropped.
         */
        private val parentRef by weak(parent)

        /**
         * A reply with a non-success HTTP status counts as a failure, just as a transport error
         * does.
         */
        override fun onCallbackResponse(call: Call<MessageResponse>, response: Response<MessageResponse>) {
            if (response.isSuccessful) {
                parentRef?.onWifiUpdated(wifiRadio)
            } else {
                parentRef?.onWifiUpdateFailed()
            }
        }

        override fun onCallbackFailure(call: Call<MessageResponse>, t: Throwable) {
            parentRef?.onWifiUpdateFailed()
        }
    }

    companion object {
        private val TAG = SettingsWifiFragment::class.java.simpleName

        private const val ARG_MOJIO_ID = "ARG_MOJIO_ID"
        private const val ARG_VEHICLE_ID = "ARG_VEHICLE_ID"

        private const val LOADER_ID_ASSET_DEVICE_MAP = 1
        /**
         * Shares the value 1 with the loader id, but loader ids and request codes are separate
         * number spaces.
         */
        private const val REQUEST_CODE_UPDATE_WIFI = 1

        fun newArguments(mojioId: String?, vehicleId: String?): Bundle = Bundle().apply {
            putString(ARG_MOJIO_ID, mojioId)
            putString(ARG_VEHICLE_ID, vehicleId)
        }
    }
}
