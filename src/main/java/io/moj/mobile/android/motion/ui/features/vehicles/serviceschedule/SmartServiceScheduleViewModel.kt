/*
 * Loads a vehicle by id and publishes it with the state of its next scheduled service and its
 * latest completed service. When the screen was opened from a notification, the vehicle comes from
 * the server, falling back to the local content provider if the result is an error or has no data.
 * Otherwise it comes straight from the content provider. Once a vehicle is found, two concurrent
 * jobs on the IO dispatcher post their states with postValue. Distances are converted to the
 * user's unit and shown as whole, non-negative numbers.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.serviceschedule

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.moj.java.sdk.model.Vehicle
import io.moj.java.sdk.model.values.Distance
import io.moj.java.sdk.utils.TimeUtils
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.interactor.vehicles.ServiceScheduleInteractor
import io.moj.mobile.android.motion.data.util.ContentUri
import io.moj.mobile.android.motion.util.extension.hasPastDueService
import io.moj.mobile.android.motion.util.extension.hasUpcomingService
import io.moj.mobile.module.utility.android.arch.coroutines.CoroutineContextProvider
import io.moj.mobile.module.utility.android.arch.state.BaseResult
import io.moj.mobile.module.utility.android.io.db.Selection
import io.moj.motion.base.core.BaseVM
import io.moj.motion.base.util.ContentUtils
import io.moj.motion.base.util.UnitConversionManager
import io.moj.motion.data.model.vehicles.CompletedMaintenance
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import nl.qbusict.cupboard.ProviderCompartment
import java.util.Date
import kotlin.coroutines.coroutineContext
import kotlin.math.abs

/**
 * Exposes a vehicle, its next scheduled service and its most recent completed service as LiveData.
 * Loading starts with loadData and is cleared by the completed-services path, or at once when no
 * vehicle is found.
 */
class SmartServiceScheduleViewModel constructor(
    private val provider: ProviderCompartment,
    private val conversionManager: UnitConversionManager,
    private val serviceScheduleInteractor: ServiceScheduleInteractor,
) : BaseVM() {

    private val _vehicle: MutableLiveData<Vehicle> = MutableLiveData()

    /**
     * Stays UnknownState until updateScheduledServices posts, which only happens after a vehicle
     * is found.
     */
    private val _currentScheduledService: MutableLiveData<SmartScheduledServiceState> =
        MutableLiveData(SmartScheduledServiceState.UnknownState())

    /**
     * Stays UnknownState if the vehicle is missing, the completed-services call fails, or no
     * completed service exists.
     */
    private val _mostRecentScheduledService: MutableLiveData<SmartScheduledServiceState> =
        MutableLiveData(SmartScheduledServiceState.UnknownState())

    /**
     * Starts as true and is only ever set to false, when the completed-services list yields no
     * entry.
     */
    private val _hasRecentService: MutableLiveData<Boolean> = MutableLiveData(true)

    val vehicle: LiveData<Vehicle>
        get() = _vehicle

    val currentScheduledService: LiveData<SmartScheduledServiceState>
        get() = _currentScheduledService

    val mostRecentScheduledService: LiveData<SmartScheduledServiceState>
        get() = _mostRecentScheduledService

    val hasRecentService: LiveData<Boolean>
        get() = _hasRecentService

    fun loadData(vehicleId: String, loadingText: String, isNotification: Boolean) {
        setLoading(loadingText)

        viewModelScope.launch {
            // The elvis branch runs only when no vehicle is found, because also returns the
            // non-null vehicle itself.
            getVehicle(vehicleId, isNotification)?.also {
                _vehicle.value = it
                updateMaintenanceSchedule(it)
            } ?: clearLoading()
        }
    }

    // Opened from a notification: fetch fresh data from the server instead of the local cache
    private suspend fun getVehicle(vehicleId: String, isNotification: Boolean) =
        if (isNotification) {
            getVehicleFromRemote(vehicleId)
        } else {
            getVehicleFromLocalStorage(vehicleId)
        }

    private suspend fun getVehicleFromRemote(vehicleId: String): Vehicle? {
        // A remote failure is never surfaced as an error; both a null payload and an Error fall
        // back to the cached vehicle.
        return when (val vehicle =
            withContext(CoroutineContextProvider.io) { serviceScheduleInteractor.getVehicle(vehicleId) }) {
            is BaseResult.Success -> vehicle.data ?: getVehicleFromLocalStorage(vehicleId)
            is BaseResult.Error -> getVehicleFromLocalStorage(vehicleId)
        }
    }

    private suspend fun getVehicleFromLocalStorage(vehicleId: String) =
        withContext(CoroutineContextProvider.io) {
            // Filters on the Id column, and get() yields the first matching row or null.
            provider.query(
                ContentUri.forEntity(Vehicle::class.java),
                Vehicle::class.java
            )
                .withSelection(Selection.equals("Id"), vehicleId).get()
        }

    private suspend fun updateMaintenanceSchedule(vehicle: Vehicle) {
        // Starts a new job and returns at once, so the two children run in parallel and either
        // LiveData may be posted first.
        viewModelScope.launch(Dispatchers.IO) {
            launch { updateScheduledServices(vehicle) }
            launch { updateCompletedServices(vehicle) }
        }
    }

    private fun updateScheduledServices(vehicle: Vehicle) {
        val currentServiceScheduleItem = vehicle.nextService

        // A vehicle with no next service yields a distance of 0.
        val distanceToNextService =
            getConvertedDistance(currentServiceScheduleItem?.distanceToNextService)

        val distanceUnit = conversionManager.distanceUnit
        val distanceUnitLabel = ContentUtils.getFullLabel(distanceUnit)

        // Past due is tested before upcoming, so a vehicle matching both is shown as past due. The
        // fallback also reports UpcomingState, told apart only by its colour attribute.
        when {
            vehicle.hasPastDueService() -> {
                _currentScheduledService.postValue(
                    SmartScheduledServiceState.PastDueState(
                        distanceToNextService,
                        distanceUnitLabel,
                        R.attr.statusThreeColor
                    )
                )
            }
            vehicle.hasUpcomingService() -> {
                _currentScheduledService.postValue(
                    SmartScheduledServiceState.UpcomingState(
                        distanceToNextService,
                        distanceUnitLabel,
                        R.attr.dashboardStatusTwoColor
                    )
                )
            }
            else -> {
                _currentScheduledService.postValue(
                    SmartScheduledServiceState.UpcomingState(
                        distanceToNextService,
                        distanceUnitLabel,
                        R.attr.dashboardStatusFiveColor
                    )
                )
            }
        }
    }

    private suspend fun updateCompletedServices(vehicle: Vehicle) {
        // coroutineContext is the current IO context, so this withContext does not switch
        // dispatchers.
        when (val result =
            withContext(coroutineContext) { serviceScheduleInteractor.getCompletedServices(vehicle.id) }) {
            is BaseResult.Success -> {
                val completedServices = result.data
                processMostRecentServiceData(
                    withContext(coroutineContext) {
                        // Picks the entry with the latest completed timestamp. An empty list gives
                        // null, which is reported as having no recent service.
                        completedServices.maxByOrNull { TimeUtils.convertTimestampToMillis(it?.completedDate) }
                    }
                )
            }
            is BaseResult.Error -> {
                // Loading is cleared before the error is set, so the indicator does not stay up on
                // failure.
                clearLoading()
                setError(result.exception)
            }
        }
    }

    private fun processMostRecentServiceData(mostRecentService: CompletedMaintenance?) {
        // Leaves the most-recent state as UnknownState and only flips the flag.
        if (mostRecentService == null) {
            clearLoading()
            _hasRecentService.postValue(false)
            return
        }

        val completedDate = Date(TimeUtils.convertTimestampToMillis(mostRecentService.completedDate))
        val converterDistance =
            getConvertedDistance(mostRecentService.completedOdometer)

        val distanceUnit = conversionManager.distanceUnit
        val distanceUnitLabel = ContentUtils.getFullLabel(distanceUnit)

        // Loading is cleared here and on the other completed-services paths, never by the
        // scheduled-services job.
        clearLoading()
        _mostRecentScheduledService.postValue(
            SmartScheduledServiceState.CompletedState(
                completedDate,
                converterDistance,
                distanceUnitLabel
            )
        )
    }

    private fun getConvertedDistance(distance: Distance?): Int {
        // The converted value is truncated to Int and then made positive. For example, 12.7
        // becomes 12 and -3.4 becomes 3, and a null distance gives 0.
        return distance?.let { abs(conversionManager.convert(it).toInt()) } ?: 0
    }
}
