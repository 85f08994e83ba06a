/*
 * Shows one vehicle's starter battery voltages and, for hybrids, the traction battery charge
 * level, on a settings-style screen. The arguments carry a serializable vehicle and a flag. They
 * are handed to the view model only when it holds no vehicle yet, so a recreated fragment keeps
 * the view model's state. Once the view exists, the content stays hidden behind a progress dialog
 * while two LiveData streams are observed; the starter battery stream reveals the content. Update
 * polling is attached in onResume and detached in onPause.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.overview.battery.general

import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import io.moj.java.sdk.model.Vehicle
import io.moj.java.sdk.model.enums.RiskSeverity
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.features.vehicles.overview.battery.CarStatusBatteryDetailFragment
import io.moj.mobile.android.motion.ui.features.vehicles.overview.battery.general.data.BatteryStatus
import io.moj.mobile.android.motion.ui.features.vehicles.overview.battery.general.data.HybridBatteryStatus
import io.moj.mobile.android.motion.ui.settings.SettingsActivity
import io.moj.mobile.android.motion.ui.settings.SettingsFragment
import io.moj.mobile.android.motion.ui.widget.battery.BatteryLevelIndicatorView
import io.moj.mobile.android.motion.util.VehicleUtils
import io.moj.mobile.android.motion.util.extension.app
import io.moj.mobile.module.utility.android.extension.TAG
import io.moj.mobile.module.utility.android.extension.resolveColorAttr
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Fragment that displays the details about the vehicle battery status:
 * starter / hybrid batteries.
 * You can navigate to CarStatusBatteryDetailFragment by clicking
 * the battery trends button in this fragment.
 */
class BatteryStatusInfoFragment : SettingsFragment() {

    /**
     * Stays 0 in this class; the visible title is set through setTitle with the vehicle name
     * instead.
     */
    @StringRes
    private var titleResId = 0

    override fun getTitleResId() = titleResId

    val viewModel: BatteryStatusInfoVM by viewModel()

    private lateinit var root: ConstraintLayout
    private lateinit var hybridBatteryGroup: Group

    //battery indicator and charge percentage (for Hybrid vehicles)
    private lateinit var batteryIndicator: BatteryLevelIndicatorView
    private lateinit var chargedPercent: TextView

    //data for Starter battery:
    private lateinit var starterBattery: TextView
    private lateinit var starterBatteryImage: ImageView
    private lateinit var batteryAvgVoltageValue: TextView
    private lateinit var batteryCurrentVoltageValue: TextView


    /**
     * Restored from the arguments on both onCreateView paths; passed to the view model and to the
     * trends screen.
     */
    private var isZte = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The view model outlives the view, so prepareBattery runs only the first time. isZte
        // lives on the fragment, though, and must be re-read from the arguments even when the view
        // model already has a vehicle.
        if (viewModel.vehicle == null) {
            readArguments()
        } else {
            isZte = arguments?.getBoolean(EXTRA_IS_ZTE) ?: false
        }
        return inflater.inflate(R.layout.fragment_battery_status_info_hybrid, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeView(view)
        subtitle = getString(R.string.mr1_battery_title)
        observeLiveData()
    }

    override fun onResume() {
        super.onResume()
        subscribeToUpdateListener()
    }

    override fun onPause() {
        super.onPause()
        unsubscribeFromUpdateService()
    }

    private fun initializeView(view: View) {
        root = view.findViewById(R.id.root)
        hybridBatteryGroup = view.findViewById(R.id.hybridBatteryGroup)

        batteryIndicator = view.findViewById(R.id.batteryIndicator)
        chargedPercent = view.findViewById(R.id.chargedPercent)

        starterBattery = view.findViewById(R.id.starterBattery)
        starterBatteryImage = view.findViewById(R.id.starterBatteryImage)
        batteryAvgVoltageValue = view.findViewById(R.id.batteryAvgVoltageValue)
        batteryCurrentVoltageValue = view.findViewById(R.id.batteryCurrentVoltageValue)

        view.findViewById<Button>(R.id.goToBatteryTrends)
            .setOnClickListener {
                // Relies on the view model holding a vehicle by the time of the click, set by
                // readArguments on this or an earlier instance.
                navigateToBatteryTrends(viewModel.vehicle!!)
            }

        // Content stays hidden with a loading dialog until the starter battery stream emits.
        root.visibility = View.GONE
        dialogHelper?.showProgress(R.string.loading)
    }

    /**
     * The lambda yields Unit on success and null when the vehicle extra is absent or not a
     * Vehicle. The log therefore runs both for null arguments and for an unreadable vehicle, and
     * in either case the view model is not prepared.
     */
    private fun readArguments() = arguments?.let { args ->
        val vehicle: Vehicle = args.getSerializable(EXTRA_VEHICLE) as? Vehicle ?: return@let null
        isZte = args.getBoolean(EXTRA_IS_ZTE)

        viewModel.prepareBattery(
            vehicle = vehicle,
            isZte = isZte
        )
        // Provisional title; replaced by the vehicle name delivered with the starter battery data.
        setTitle(VehicleUtils.normalizeVehicleName(requireContext(), vehicle))
        return@let Unit
    } ?: Log.d(TAG, "arguments is null")


    private fun observeLiveData() = with(viewModel) {
        // A null emission hides the hybrid group rather than leaving stale values.
        hybridBatteryStatus.observe(viewLifecycleOwner, Observer(::displayHybrid))
        starterBatteryStatusAvg.observe(viewLifecycleOwner, Observer { batteryInfoStatusVO ->
            batteryInfoStatusVO?.let {
                setTitle(it.vehicleName)
                displayStarterBattery(
                    it.starterBatteryStatus,
                    it.isHybrid
                )
            }

            // Runs on every emission, null included, so the progress dialog is dismissed and the
            // content shown 200 ms later even when no data arrived.
            root.postDelayed(
                {
                    root.visibility = View.VISIBLE
                    dialogHelper?.dismissProgress()
                }, DELAY_MS
            )
        })
    }

    private fun displayStarterBattery(starterBatteryStatus: BatteryStatus, isHybrid: Boolean) {
        // Float.MIN_VALUE, the smallest positive float, marks a missing reading; in that case the
        // text view keeps whatever text it already had.
        if (starterBatteryStatus.valueAvg != Float.MIN_VALUE) {
            batteryAvgVoltageValue.text = starterBatteryStatus.valueAvg.toString()
        }
        if (starterBatteryStatus.valueCurrent != Float.MIN_VALUE) {
            batteryCurrentVoltageValue.text = starterBatteryStatus.valueCurrent.toString()
        }
        // Resolves the theme color attribute for the status and tints the icon with SRC_IN, so
        // only the icon's shape takes the color.
        starterBatteryImage.setColorFilter(
            requireContext().resolveColorAttr(starterBatteryStatus.iconColorFilter),
            PorterDuff.Mode.SRC_IN
        )
        // For hybrids the starter battery label is not replaced with a state description.
        if (!isHybrid) {
            starterBattery.text =
                getTheStarterBatteryStateDescription(
                    starterBatteryStatus.valueCurrent,
                    starterBatteryStatus.valueAvg,
                    starterBatteryStatus.severity
                )
        }

    }

    private fun getTheStarterBatteryStateDescription(
        valueCurrent: Float,
        valueAvg: Float,
        severity: RiskSeverity
    ): String {
        // Missing readings take priority over severity. Current missing with average 12.4 gives
        // the no-current-voltage text. Current 12.6 with average missing goes to the severity
        // branch.
        return if (valueCurrent == Float.MIN_VALUE && valueAvg == Float.MIN_VALUE) {
            getString(R.string.starter_battery_no_voltage_data_title)
        } else if (valueCurrent == Float.MIN_VALUE) {
            getString(R.string.starter_battery_no_current_voltage_title)
        } else {
            // Any severity outside the listed values falls back to the plain starter battery
            // label.
            when (severity) {
                RiskSeverity.HIGH,
                RiskSeverity.CRITICAL -> getString(R.string.mr1_battery_need_check)

                RiskSeverity.LOW,
                RiskSeverity.MEDIUM -> getString(R.string.mr1_battery_is_trending_down)

                RiskSeverity.NONE -> getString(R.string.mr1_battery_is_in_good_shape)
                else -> getString(R.string.mr1_starter_battery)
            }
        }
    }

    /**
     * let on a nullable receiver always runs, so visibility is toggled before any values are
     * filled.
     */
    private fun displayHybrid(hybridBatteryStatus: HybridBatteryStatus?) =
        hybridBatteryStatus.let { batteryStatus ->
            toggleHybridBattery(show = batteryStatus != null)

            batteryStatus?.let {
                batteryIndicator.setPercent(it.value)
                // The percentage is truncated, not rounded: a value of 73.9 shows as 73.
                chargedPercent.text = getString(
                    R.string.mr1_charged_percent,
                    it.value.toInt().toString()
                )
            }
        }

    private fun navigateToBatteryTrends(vehicle: Vehicle) {
        val fragment =
            CarStatusBatteryDetailFragment.newInstance(vehicle, isZte)

        (requireActivity() as SettingsActivity).navigateToFragment(fragment)
    }

    private fun toggleHybridBattery(show: Boolean) {
        hybridBatteryGroup.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun subscribeToUpdateListener() {
        // With no update service manager nothing polls, and the screen shows only the data already
        // loaded.
        requireContext().app.updateServiceManager?.run {
            attachVehicleListener(
                requireActivity(),
                resources.getInteger(R.integer.update_service_polling_period_ms),
                true
            )
        }
    }

    private fun unsubscribeFromUpdateService() {
        // Paired with the attach in onResume, so polling runs only while the fragment is resumed.
        requireContext().app.updateServiceManager?.detachAll(requireActivity())
    }

    companion object {
        private const val EXTRA_VEHICLE = "EXTRA_VEHICLE"
        private const val EXTRA_IS_ZTE = "EXTRA_IS_ZTE"

        // delay before showing the content and hiding the progress
        private const val DELAY_MS = 200L

        fun newInstance(vehicle: Vehicle, isZte: Boolean) = BatteryStatusInfoFragment()
            .apply {
                arguments = newArguments(vehicle, isZte)
            }

        /**
         * The vehicle is stored as Serializable, matching the getSerializable read in
         * readArguments.
         */
        fun newArguments(vehicle: Vehicle, isZte: Boolean) = bundleOf(
            EXTRA_VEHICLE to vehicle,
            EXTRA_IS_ZTE to isZte
        )

    }
}
