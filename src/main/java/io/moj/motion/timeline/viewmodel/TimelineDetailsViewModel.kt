/*
 * Backs a trip-details screen for one vehicle. It exposes the vehicle's persisted timeline and
 * loads the vehicle record. It fetches a trip and takes that trip's activities from the loaded
 * timeline, then fetches speeding violations and wraps them with the trip in an event. It also
 * toggles a business tag on a timeline item. Results go out through LiveData;
 * getSpeedingViolations reads tripDetailLiveData, so getTrip must have posted a trip first, and
 * most failures are silently caught.
 */
package io.moj.motion.timeline.viewmodel

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import io.moj.java.sdk.model.Trip
import io.moj.java.sdk.model.Vehicle
import io.moj.java.sdk.model.values.SpeedingViolation
import io.moj.java.sdk.utils.TimeUtils
import io.moj.mobile.module.utility.android.arch.coroutines.CoroutineContextProvider
import io.moj.mobile.module.utility.android.arch.state.BaseResult
import io.moj.motion.base.core.BaseVM
import io.moj.motion.base.util.livedata.ConsumableEvent
import io.moj.motion.data.cache.timeline.TimelineItem
import io.moj.motion.data.datasource.TimelineDataSource
import io.moj.motion.data.repository.vehicle.VehicleInfoRepository
import io.moj.motion.timeline.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TimelineDetailsViewModel(
    private val timelineDataSource: TimelineDataSource,
    val vehicleId: String,
    val tripId: String,
    val vehicleName: String,
    private val application: Application,
    private val vehicleInfoRepository: VehicleInfoRepository
) : BaseVM() {

    /**
     * Assigned once in init from the persisted store, keyed by vehicleId rather than tripId.
     */
    private val _timelineDetails: LiveData<List<TimelineItem>>

    val timelineDetails: LiveData<List<TimelineItem>>
        get() = _timelineDetails

    /**
     * Starts null; receives the item after a successful tag add or after a business-tag delete.
     */
    private val _tagUpdateResult = MutableLiveData<TimelineItem?>(null)
    val tagUpdateResult: LiveData<TimelineItem?>
        get() = _tagUpdateResult

    val tripDetailLiveData = MutableLiveData<Trip?>()
    val timelineItemList = MutableLiveData<List<TimelineItem>?>()
    val eventsLiveData = MutableLiveData<ConsumableEvent<Event>>()

    private var _vehicle = MutableLiveData<Vehicle?>()

    val vehicle: LiveData<Vehicle?>
        get() = _vehicle

    init {
        // getTimelineItems reads this LiveData's current value, so activities are found only if it
        // has already emitted.
        _timelineDetails = timelineDataSource.timelinePersist.load(vehicleId)
        loadVehicle()
    }

    /**
     * Clears only the trip and the pending event; timelineItemList, vehicle and tagUpdateResult
     * keep their values.
     */
    fun clearLiveData() {
        tripDetailLiveData.value = null
        eventsLiveData.value = null
    }

    private fun loadVehicle() {
        // Runs on IO; a missing vehicle throws inside the coroutine instead of posting null.
        viewModelScope.launch(Dispatchers.IO) {
            _vehicle.postValue(
                vehicleInfoRepository.getVehicleById(vehicleId)
                    ?: throw IllegalArgumentException("Vehicle with id = $vehicleId not found")
            )
        }
    }

    /**
     * Matches the trip by id against each item's result; posts null when the timeline has no value
     * or no item matches.
     */
    private fun getTimelineItems(trip: Trip) {
        timelineItemList.postValue(
            timelineDetails.value?.firstOrNull { trip.id == it.result?.id }?.result?.tripActivities
        )
    }

    fun getTrip(tripId: String, vehicleId: String) {
        viewModelScope.launch {
            // Any exception, including a successful result with null data hitting the !!, is
            // swallowed and nothing further is posted.
            try {
                val result = timelineDataSource.getTripBy(tripId)
                if (result is BaseResult.Success) {
                    tripDetailLiveData.postValue(result.data)
                    getTimelineItems(result.data!!)
                }
            } catch (exception: Exception) {
                // Failures are ignored
            }
        }
    }

    fun getSpeedingViolations(
        checkId: String,
        checkId2: String
    ) {
        viewModelScope.launch {
            try {
                // The ids are passed in swapped order: checkId2 first, then checkId.
                val result = timelineDataSource.getSpeedingViolation(checkId2, checkId)
                if (result is BaseResult.Success) {
                    val minutesOverSpeedLimit =
                        calculateMinutesOverSpeedLimit(result.data!!)
                    // Needs tripDetailLiveData to already hold a trip; if it is null, the !!
                    // throws and the catch drops the event.
                    eventsLiveData.postValue(
                        ConsumableEvent(
                            Event.RenderInfractions(
                                tripDetailLiveData.value!!,
                                minutesOverSpeedLimit,
                                result.data!!
                            )
                        )
                    )

                } else {
                    // A non-success result still emits an event, with zero minutes and an empty
                    // list.
                    eventsLiveData.postValue(
                        ConsumableEvent(
                            Event.RenderInfractions(
                                tripDetailLiveData.value!!,
                                0f,
                                arrayListOf()
                            )
                        )
                    )

                }
            } catch (exception: Exception) {
                // Failures are ignored
            }
        }
    }

    /**
     * Sums end minus start in milliseconds over all violations, then divides by 60000. Example:
     * violations of 90 s and 30 s give 120000 ms, which is 2.0 minutes; an empty list gives 0.
     */
    private fun calculateMinutesOverSpeedLimit(speedingViolations: List<SpeedingViolation>): Float {
        var minutesOverSpeedLimit = 0L
        if (speedingViolations.isNotEmpty()) {
            minutesOverSpeedLimit = speedingViolations.map { speedingViolation ->
                TimeUtils.convertTimestampToMillis(speedingViolation.endTimestamp) -
                        TimeUtils.convertTimestampToMillis(speedingViolation.startTimestamp)
            }.sum()
        }

        // Millis to Minutes
        return minutesOverSpeedLimit / (1000 * 60f)
    }

    fun updateTag(timelineItem: TimelineItem) {
        viewModelScope.launch {

            // Compares against the business tag string from app resources; a null tag list counts
            // as empty, so the tag is added.
            if (timelineItem.result?.tags.orEmpty().contains(application.resources.getString(R.string.timeline_tag_type_business)) == false) {
                val result = timelineDataSource.updateTripTag(
                    timelineItem.result?.id!!,
                    application.resources.getString(R.string.timeline_tag_type_business),
                    vehicleId,
                    timelineItem
                )
                // Only success posts; on error tagUpdateResult is left unchanged, and unlike the
                // delete branch the item's tag list is not edited here.
                if (result is BaseResult.Success) {

                    _tagUpdateResult.postValue(timelineItem)
                } else if (result is BaseResult.Error) {
                }
            } else {
                val businessTag = application.resources.getString(R.string.timeline_tag_type_business)
                // If deleteTag throws, the item is neither edited nor posted.
                timelineDataSource.deleteTag(
                    timelineItem.result?.id!!,
                    businessTag,
                    vehicleId
                )
                // Only the business tag is removed; a failed deleteTag throws before this.
                timelineItem.result?.tags = timelineItem.result?.tags.orEmpty().filter { it != businessTag }.toMutableList()
                _tagUpdateResult.postValue(timelineItem)
            }
        }
    }

    /**
     * Runs the insert on the provider's IO context; no result or failure is reported back.
     */
    fun updateTimelineDbWith(updatedItem: TimelineItem) {
        viewModelScope.launch {
            withContext(CoroutineContextProvider.io) {
                timelineDataSource.timelinePersist.insert(updatedItem)
            }
        }
    }

    sealed class Event {
        data class RenderInfractions(
            val trip: Trip,
            val minutesOverSpeedLimit: Float,
            val speedingViolations: List<SpeedingViolation>
        ) : Event()
    }
}
