/*
 * The export button stays disabled until the asset-device-map loader delivers a vehicle;
 * onAssetDeviceMapLoaded chooses the vehicle and enables the button. export reads the format radio
 * group and the measurement-unit preference. It then calls TimelineDataSource.exportTrip in a
 * coroutine tied to the view lifecycle, with a window from epoch 0 to now. The button is disabled
 * while the request runs, and a toast reports the outcome.
 */
package io.moj.mobile.android.motion.ui.settings.tripexport

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioGroup
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.loader.app.LoaderManager
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.loader.AssetDeviceMapLoaderCallbacks
import io.moj.mobile.android.motion.data.model.AssetDeviceMap
import io.moj.mobile.android.motion.ui.settings.SettingsFragment
import io.moj.mobile.module.utility.android.arch.state.BaseResult
import io.moj.java.sdk.utils.TimeUtils
import io.moj.motion.base.core.model.ExportFormat
import io.moj.motion.base.preferences.Preference
import io.moj.motion.base.util.MeasurementUnit
import io.moj.motion.data.datasource.TimelineDataSource
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

/**
 * Exports all trips of the selected vehicle (or of the first vehicle) in the chosen format; the
 * server sends the report to the user's email.
 */
class SettingsExportTripFragment : SettingsFragment(), AssetDeviceMapLoaderCallbacks.Listener {

    private val timelineDataSource: TimelineDataSource by inject()

    private var vehicleId: String? = null
    private lateinit var formatGroup: RadioGroup
    private lateinit var exportButton: Button

    override fun getTitleResId(): Int = R.string.settings_account_export_trip

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_settings_export_trip, container, false)
        formatGroup = view.findViewById(R.id.radio_group_format)
        exportButton = view.findViewById(R.id.btn_export)
        // Starting disabled means export cannot run before a vehicle id is known.
        exportButton.isEnabled = false
        exportButton.setOnClickListener { export() }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        LoaderManager.getInstance(this).initLoader(LOADER_ID_ASSET_DEVICE_MAP, Bundle.EMPTY, AssetDeviceMapLoaderCallbacks(requireContext(), this))
    }

    override fun onAssetDeviceMapLoaded(assetDeviceMap: AssetDeviceMap?, isFirstLoad: Boolean) {
        // A null map, or one with no vehicle assets, gives an empty list. vehicleId then becomes
        // null and the button stays disabled.
        val vehicleAssets = assetDeviceMap?.assets?.filter { it.isVehicle } ?: emptyList()
        val selectedAssetId = context?.let { Preference.SELECTED_ASSET.getValue(it) }
        // If the selected asset id matches no vehicle, for example because it belongs to a
        // non-vehicle asset, the first vehicle is used instead.
        vehicleId = (vehicleAssets.firstOrNull { it.id == selectedAssetId } ?: vehicleAssets.firstOrNull())?.id
        exportButton.isEnabled = vehicleId != null
    }

    private fun export() {
        val vehicleId = vehicleId ?: return
        // With no checked button (id -1) or any other id, the format falls back to PDF.
        val format = when (formatGroup.checkedRadioButtonId) {
            R.id.radio_format_xls -> ExportFormat.XLS
            R.id.radio_format_csv -> ExportFormat.CSV
            else -> ExportFormat.PDF
        }
        // Any preference value other than the METRIC key sends metric = false.
        val metric = Preference.MEASUREMENT_UNIT.getValue(requireContext()) == MeasurementUnit.METRIC.key
        dialogHelper?.showProgress(R.string.loading)
        exportButton.isEnabled = false
        // The view lifecycle scope cancels the coroutine when the view is destroyed, so the button
        // is not touched after that.
        viewLifecycleOwner.lifecycleScope.launch {
            val result = timelineDataSource.exportTrip(
                TimeUtils.convertMillisToTimestamp(0L),
                TimeUtils.convertMillisToTimestamp(System.currentTimeMillis()),
                emptyList(),
                vehicleId,
                format,
                metric
            )
            dialogHelper?.dismissProgress()
            // Re-enabled whatever the result, so a failed export can be tried again.
            exportButton.isEnabled = true
            // Any result other than BaseResult.Success is reported as a failure.
            val message = if (result is BaseResult.Success) R.string.settings_export_trip_sent else R.string.settings_export_trip_failed
            Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
        }
    }

    companion object {
        private const val LOADER_ID_ASSET_DEVICE_MAP = 0

        fun newInstance(): SettingsExportTripFragment = SettingsExportTripFragment()
    }
}
