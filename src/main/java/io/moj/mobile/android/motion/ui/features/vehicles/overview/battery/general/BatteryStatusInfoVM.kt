/*
 * Fetches recent battery aggregates for one vehicle and publishes a starter-battery status and a
 * hybrid charge status as LiveData. prepareBattery stores the vehicle, builds a database selection
 * and a persisting callback, and enqueues the request from the background dispatcher. On a
 * response, up to three aggregate averages are averaged, then mapVehicle converts the result from
 * millivolts to the user's unit and posts both values. On failure only the starter status is
 * posted, as null.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.overview.battery.general

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import io.moj.java.sdk.Query
import io.moj.java.sdk.model.Vehicle
import io.moj.java.sdk.model.enums.VoltageUnit
import io.moj.java.sdk.model.response.ListResponse
import io.moj.java.sdk.model.values.Aggregate
import io.moj.java.sdk.model.values.Voltage
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.data.callback.AggregateDataPersistingCallback
import io.moj.mobile.android.motion.data.callback.LoggingCallback
import io.moj.mobile.android.motion.data.model.VehicleAggregate
import io.moj.mobile.android.motion.ui.features.vehicles.overview.battery.CarStatusBatteryChartPresenter
import io.moj.mobile.android.motion.ui.features.vehicles.overview.battery.CarStatusBatteryDetailFragment
import io.moj.mobile.android.motion.ui.features.vehicles.overview.battery.general.data.BatteryInfoStatusVO
import io.moj.mobile.android.motion.ui.features.vehicles.overview.battery.general.data.HybridBatteryStatus
import io.moj.mobile.android.motion.ui.features.vehicles.overview.battery.general.data.toBatteryStatus
import io.moj.mobile.android.motion.ui.features.vehicles.overview.battery.general.data.toHybridBatteryStatus
import io.moj.mobile.android.motion.util.extension.app
import io.moj.mobile.module.utility.android.common.TimeUtils
import io.moj.mobile.module.utility.android.io.db.Selection
import io.moj.mobile.module.utility.android.validation.SanityUtils
import io.moj.motion.base.core.BaseVM
import io.moj.motion.base.util.UnitConversionManager
import io.moj.motion.base.util.VehicleUtils

import java.util.Locale

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.koin.android.ext.android.getKoin

import retrofit2.Call
import retrofit2.Response

class BatteryStatusInfoVM(
    private val context: Context,
    private val unitManager: UnitConversionManager,
    private val backgroundDispatcher: CoroutineDispatcher
) : BaseVM() {

    /**
     * Written from background coroutines and network callbacks, so it is updated with postValue
     * rather than setValue.
     */
    private val _starterBatteryStatusAvg = MediatorLiveData<BatteryInfoStatusVO?>()
    val starterBatteryStatusAvg: LiveData<BatteryInfoStatusVO?>
        get() = _starterBatteryStatusAvg

    private val _hybridBatteryStatus = MediatorLiveData<HybridBatteryStatus?>()
    val hybridBatteryStatus: LiveData<HybridBatteryStatus?>
        get() = _hybridBatteryStatus

    var vehicle: Vehicle? = null
        private set

    /**
     * Assigned only inside prepareBattery's coroutine, so reading it before that coroutine runs
     * throws.
     */
    lateinit var aggregateSelection: Selection

    fun prepareBattery(vehicle: Vehicle, isZte: Boolean) {
        this.vehicle = vehicle
        viewModelScope.launch(backgroundDispatcher) {
            // Matches stored rows for this vehicle's Battery measure and is handed to withDelete
            // together with VehicleAggregate.
            aggregateSelection = Selection.equals(VehicleAggregate.VEHICLE_ID, vehicle.id).and(
                Selection.equals(VehicleAggregate.MEASURE, "Battery")
            )
            val aggregateCallback = provideAggregationCallback(vehicle, isZte)
                .withDelete(aggregateSelection, VehicleAggregate::class.java)
            // The window runs from the end of today back MINUS_BI_WEEK_FROM_NOW days, and ends at
            // the end of today.
            val since = TimeUtils.getEndOfToday().minusDays(CarStatusBatteryChartPresenter.MINUS_BI_WEEK_FROM_NOW).millis
            val before = TimeUtils.getEndOfToday().millis
            // top(3) matches the take(3) in calculateAverage.
            val aggregateQuery = Query().top(3).since(since).before(before)
            // If v2Api or getAggregate yields null, no request is sent and neither LiveData
            // receives a value.
            context.app.getKoin().get<MojioClient>().v2Api?.run {
                getAggregate(vehicle.id, "Battery", aggregateQuery)
                    ?.enqueue(aggregateCallback)
            }
        }
    }

    private fun provideAggregationCallback(vehicle: Vehicle, isZte: Boolean): AggregateDataPersistingCallback {
        return AggregateDataPersistingCallback(
            vehicle.id,
            "Battery",
            CarStatusBatteryDetailFragment.Scope.WEEK,
            context,
            loggingCallback(vehicle, isZte)
        )
    }

    private fun loggingCallback(vehicle: Vehicle, isZte: Boolean) = object : LoggingCallback<ListResponse<Aggregate>>(context, null) {

        override fun onCallbackFailure(call: Call<ListResponse<Aggregate>>, t: Throwable) {
            // The hybrid status is not posted here and keeps its previous value.
            _starterBatteryStatusAvg.postValue(null)
        }

        override fun onCallbackResponse(
            call: Call<ListResponse<Aggregate>>,
            response: Response<ListResponse<Aggregate>>
        ) {
            // mapVehicle is a suspend function, so the mapping runs in a new coroutine on the
            // background dispatcher.
            viewModelScope.launch(backgroundDispatcher) {
                _starterBatteryStatusAvg.postValue(
                    mapVehicle(vehicle, isZte, calculateAverage(response.body()))
                )
            }
        }
    }

    // Float.MIN_VALUE marks a missing average
    private fun calculateAverage(responseBody: ListResponse<Aggregate>?): Float {
        val data = responseBody?.data
        return if (data.isNullOrEmpty()) {
            // This sentinel is compared by equality in mapVehicle, so a real zero average is still
            // treated as present.
            Float.MIN_VALUE
        } else {
            // Each average is truncated to a Long before averaging: 12480.7 and 12490.2 become
            // 12480 and 12490, giving 12485.0.
            data.take(3).map { it.average }.map(Float::toLong).average().toFloat()
        }
    }

    private suspend fun mapVehicle(
        vehicle: Vehicle,
        isZte: Boolean,
        averageVoltage: Float
    ): BatteryInfoStatusVO = withContext(backgroundDispatcher) {
        // Null when the vehicle has no hybrid battery or no charge level; the later hybridStatus
        // != null check sets the hybrid flag.
        val hybridStatus = vehicle.hybridBattery?.hybridBatteryChargeLevel?.let { it.toHybridBatteryStatus() }
        _hybridBatteryStatus.postValue(hybridStatus)
        // Either an unplugged state or an offline state marks the status as offline.
        val isOfflineState = VehicleUtils.isUnpluggedState(vehicle) || VehicleUtils.isOfflineState(vehicle)
        val batteryStatus = if (averageVoltage != Float.MIN_VALUE) {
            // The average is tagged as millivolts so that unitManager can convert it to the unit
            // system the user has chosen.
            val convertToUnitSystem = Voltage().apply {
                value = SanityUtils.getValue(averageVoltage)
                voltageUnit = VoltageUnit.MILLIVOLTS
            }
            // US locale keeps a dot as the decimal separator so toFloat parses the string; a
            // converted 12.46 becomes "12.5", which becomes 12.5.
            vehicle.battery.toBatteryStatus(
                String.format(Locale.US, "%.1f", unitManager.convert(convertToUnitSystem)).toFloat(),
                isOfflineState,
                "#.#",
                modifyVoltage = true
            )
        } else {
            // With no average, the sentinel is passed on unchanged and modifyVoltage is false.
            vehicle.battery.toBatteryStatus(
                Float.MIN_VALUE,
                isOfflineState,
                "#.#",
                modifyVoltage = false
            )
        }
        return@withContext BatteryInfoStatusVO(
            vehicle.id,
            VehicleUtils.normalizeVehicleName(vehicle = vehicle),
            isZte,
            batteryStatus,
            hybridStatus != null
        )
    }

}
