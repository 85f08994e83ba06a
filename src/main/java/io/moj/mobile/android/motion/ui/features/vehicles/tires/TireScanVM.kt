package io.moj.mobile.android.motion.ui.features.vehicles.tires

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.moj.java.sdk.model.response.DataResponse
import io.moj.mobile.android.motion.data.interactor.vehicles.TireScanInteractor
import io.moj.mobile.android.motion.ui.features.vehicles.tires.TireIconStatus.COMPLETED
import io.moj.mobile.android.motion.ui.features.vehicles.tires.TireIconStatus.FAILED_NO_TIRE
import io.moj.mobile.android.motion.ui.features.vehicles.tires.TireIconStatus.FAILED_SYSTEM
import io.moj.mobile.android.motion.ui.features.vehicles.tires.TireIconStatus.PROCESSING
import io.moj.mobile.android.motion.ui.features.vehicles.tires.TireIconStatus.UNKNOWN
import io.moj.mobile.android.motion.util.getLowHealthTireIconStatusFromSeverity
import io.moj.mobile.module.utility.android.arch.coroutines.CoroutineContextProvider
import io.moj.mobile.module.utility.android.arch.livedata.SingleLiveEvent
import io.moj.mobile.module.utility.android.arch.state.BaseResult
import io.moj.mobile.module.utility.android.arch.state.BaseResult.Success
import io.moj.motion.base.core.BaseVM
import io.moj.motion.base.core.model.vehicles.ScanStatus
import io.moj.motion.base.core.model.vehicles.TireIssue
import io.moj.motion.base.core.model.vehicles.TireScanStatus
import io.moj.motion.data.model.DocumentType
import io.moj.motion.data.model.vehicles.TireScan
import io.moj.motion.ui.features.vehicles.tires.TireLocation
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

/**
 * Holds the cached scan history for each tire location and one status LiveData for each of four
 * tire icons. Uploads, history loads and deletes each run their network call on the io context,
 * then update the cache and the icons.
 */
class TireScanVM(private val tireScanInteractor: TireScanInteractor) : BaseVM() {

    /**
     * Set to true as soon as a scan upload returns. It is set back to false only after a status
     * from a non-null success or from an error has been applied, so a success with null data
     * leaves it true.
     */
    var isStatusChangedAlertEnabled = false

    /**
     * Filled only by processHistoryLoaded. Each list is sorted newest first, so index 0 always
     * drives that tire's icon.
     */
    private val tireScanHistoryMap: MutableMap<TireLocation, MutableList<TireScan>?> = mutableMapOf()

    private val _selectedTireScanHistory = MutableLiveData<List<TireScan>?>(emptyList())
    /**
     * Fires once when deleting a scan empties the history of its location.
     */
    private val _scanHistoryIsEmpty = SingleLiveEvent<Unit>()
    /**
     * All four icons start as UNKNOWN and change only through setTireStatus.
     */
    private val _lfTireStatus = MutableLiveData(UNKNOWN)
    private val _lrTireStatus = MutableLiveData(UNKNOWN)
    private val _rfTireStatus = MutableLiveData(UNKNOWN)
    private val _rrTireStatus = MutableLiveData(UNKNOWN)
    private val _selectedIssue = MutableLiveData<TireIssue>()

    val selectedTireScanHistory: LiveData<List<TireScan>?> = _selectedTireScanHistory

    val scanHistoryIsEmpty: LiveData<Unit> = _scanHistoryIsEmpty

    val lfTireStatus: LiveData<TireIconStatus> = _lfTireStatus
    val lrTireStatus: LiveData<TireIconStatus> = _lrTireStatus
    val rfTireStatus: LiveData<TireIconStatus> = _rfTireStatus
    val rrTireStatus: LiveData<TireIconStatus> = _rrTireStatus

    val selectedIssue: LiveData<TireIssue> = _selectedIssue

    fun onTirePhotoReady(vehicleId: String, data: MultipartBody.Part, tireLocation: TireLocation) {
        // PROCESSING is shown right away, before the upload coroutine starts.
        setTireStatus(tireLocation, PROCESSING)
        processTireScan(vehicleId, tireLocation, data)
    }

    private fun processTireScan(vehicleId: String, tireLocation: TireLocation, data: MultipartBody.Part) {
        viewModelScope.launch {
            val scanResult = withContext(CoroutineContextProvider.io) {
                tireScanInteractor.processTirePhoto(vehicleId, tireLocation, data)
            }
            isStatusChangedAlertEnabled = true
            if (scanResult is Success) {
                val tireScanStatus = scanResult.data

                if (tireScanStatus != null) {
                    // loadTireScanHistory sets PROCESSING at once, and the next line then replaces
                    // it with the new scan's status. When the history request finishes, it
                    // overrides the icon again with the newest entry from the server.
                    loadTireScanHistory(vehicleId, tireLocation)
                    setTireStatus(tireLocation, convertStatus(tireScanStatus))
                    isStatusChangedAlertEnabled = false
                }
            } else if (scanResult is BaseResult.Error) {
                setTireStatus(tireLocation, FAILED_SYSTEM)
                isStatusChangedAlertEnabled = false
                val history: MutableList<TireScan>? = tireScanHistoryMap[tireLocation]
                val historyStatus = if (history.isNullOrEmpty()) UNKNOWN else convertStatus(history[0].tireScanStatus)
                setTireStatus(tireLocation, historyStatus)
            }
        }
    }

    /**
     * WEAR_FOUND and NONE depend on issues. For example, NONE with an empty issues list gives
     * COMPLETED, and any issue gives an icon based on severity. Statuses not listed here map to
     * FAILED_SYSTEM.
     */
    private fun convertStatus(tireScanStatus: TireScanStatus): TireIconStatus {
        return when (tireScanStatus.status) {
            ScanStatus.WEAR_FOUND, ScanStatus.NONE -> if (tireScanStatus.issues.isNotEmpty()) {
                getLowHealthTireIconStatusFromSeverity(tireScanStatus.severity)
            } else {
                COMPLETED
            }
            ScanStatus.NOT_A_TIRE -> FAILED_NO_TIRE
            ScanStatus.NO_WEAR -> COMPLETED
            else -> FAILED_SYSTEM
        }
    }

    fun loadScanHistoryForAllTires(vehicleId: String) {
        // Each call launches its own coroutine, so the four tires finish independently and in any
        // order.
        loadTireScanHistory(vehicleId, TireLocation.LEFT_FRONT)
        loadTireScanHistory(vehicleId, TireLocation.RIGHT_FRONT)
        loadTireScanHistory(vehicleId, TireLocation.LEFT_REAR_INNER)
        loadTireScanHistory(vehicleId, TireLocation.RIGHT_REAR_INNER)
    }

    /**
     * On error the icon falls back to UNKNOWN and the cached history is left as it was.
     */
    private fun loadTireScanHistory(vehicleId: String, tireLocation: TireLocation) {
        setTireStatus(tireLocation, PROCESSING)

        viewModelScope.launch {
            val result = withContext(CoroutineContextProvider.io) {
                tireScanInteractor.getTireScanHistory(vehicleId, DocumentType.TIRE_SCAN.serverKey, tireLocation.getType())
            }
            if (result is Success<DataResponse<TireScan>>) {
                // The response's list is sorted in place and stored, so the cache holds this same
                // list instance.
                val response = result.data.data
                processHistoryLoaded(response, tireLocation)
            } else if (result is BaseResult.Error) {
                setTireStatus(tireLocation, UNKNOWN)
            }
        }
    }

    private fun processHistoryLoaded(history: MutableList<TireScan>, tireLocation: TireLocation) {
        if (history.size > 1) {
            // Sorting by createdOn descending puts the latest scan at index 0. Lists of size 0 or
            // 1 need no sort.
            history.sortByDescending { tireScan -> tireScan.createdOn }
        }

        // Replaces any list loaded earlier for this location.
        tireScanHistoryMap[tireLocation] = history

        if (history.isEmpty()) {
            setTireStatus(tireLocation, UNKNOWN)
        } else {
            setTireStatus(tireLocation, convertStatus(history[0].tireScanStatus))
        }
    }

    /**
     * Returns the cached mutable list itself, or null if this location was never loaded.
     */
    fun getTireScanHistory(tireLocation: TireLocation): List<TireScan>? {
        return tireScanHistoryMap[tireLocation]
    }

    /**
     * Only these four locations have icons; any other location is ignored. Because setValue is
     * used, callers must be on the main thread.
     */
    private fun setTireStatus(tireLocation: TireLocation, tireIconStatus: TireIconStatus) {
        when (tireLocation) {
            TireLocation.RIGHT_FRONT -> _rfTireStatus.value = tireIconStatus
            TireLocation.LEFT_FRONT -> _lfTireStatus.value = tireIconStatus
            TireLocation.LEFT_REAR_INNER -> _lrTireStatus.value = tireIconStatus
            TireLocation.RIGHT_REAR_INNER -> _rrTireStatus.value = tireIconStatus
            else -> {}
        }
    }

    fun selectIssue(tireIssue: TireIssue?) {
        // postValue delivers later on the main thread, so a null issue is accepted here and can
        // reach observers.
        _selectedIssue.postValue(tireIssue)
    }

    fun getTireScanById(tireScanId: String): TireScan {
        // Searches every loaded history. If no scan has this id, first throws
        // NoSuchElementException.
        return tireScanHistoryMap.values.filterNotNull().flatten().first { it.id == tireScanId }
    }

    fun selectTire(tireLocation: TireLocation) {
        // Posts the cached list, or null if the history for that location has not loaded yet.
        _selectedTireScanHistory.postValue(tireScanHistoryMap[tireLocation])
    }

    fun deselectTire() {
        // Null tells observers that no tire is selected.
        _selectedTireScanHistory.postValue(null)
    }

    fun deleteTireScan(scanId: String) {
        viewModelScope.launch {
            val scanDeletedResult = withContext(CoroutineContextProvider.io) {
                tireScanInteractor.deleteTireScan(scanId)
            }
            // Only a successful delete changes the local cache. A failure is dropped silently.
            if (scanDeletedResult is Success) {
                processTireScanDeleted(scanId)
            }
        }
    }

    private fun processTireScanDeleted(scanId: String) {
        // The removed scan's own location decides which icon changes, not the map key.
        for (scanHistory in tireScanHistoryMap.values) {
            scanHistory?.firstOrNull { it.id == scanId }?.let {
                scanHistory.remove(it)
                // An emptied history resets the icon and fires the empty event. Otherwise the icon
                // follows the new newest scan, and the shortened list is posted as the selected
                // history.
                if (scanHistory.isEmpty()) {
                    setTireStatus(it.tireScanStatus.location, UNKNOWN)
                    _scanHistoryIsEmpty.call()
                } else {
                    setTireStatus(it.tireScanStatus.location, convertStatus(scanHistory[0].tireScanStatus))
                    _selectedTireScanHistory.postValue(scanHistory)
                }
                // Non-local return from the inline let, so removal stops after the first matching
                // scan.
                return
            }
        }
    }
}
