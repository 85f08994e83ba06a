package io.moj.motion.timeline.viewmodel

import io.moj.mobile.module.utility.android.arch.state.BaseResult
import io.moj.motion.base.core.model.ModelStateError
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 *  Calls api to fetch new/in-progress trip and all activities filtered by @latestPublishedTimestamp filter
 *  Once synchronized, updates local timeline activities and refresh the views with latest activities and in-progress trip
 *
 * @param latestPublishedTimestamp Timestamp of the last synced record
 */
internal suspend fun TimelineHomeViewModel.syncTimeline(latestPublishedTimestamp: String) {
    val result = timelineDataSource.syncTimelineEntities(vehicleId, latestPublishedTimestamp)
    when (result) {
        is BaseResult.Success -> {
            // The launched job is not awaited, so onSyncCompleted below fires before the local
            // database writes finish.
            @Suppress("DeferredResultUnused")
            GlobalScope.launch {
                //Persist the in-progress trip and its activities, or clear them when there is none.
                val response = result.data
                val inProgressTrip = response?.inProgressTrip
                if (inProgressTrip == null) {
                    deleteTripStartedFromDB()
                } else {
                    // The in-progress trip is saved here first, so it is stored even when no
                    // entities come back.
                    timelineDataSource.timelinePersist.save(arrayListOf(inProgressTrip), vehicleId)
                    val tripActivities = inProgressTrip.result?.tripActivities
                    if (tripActivities != null) {
                        timelineDataSource.timelinePersist.save(tripActivities, vehicleId)
                    } else {
                        deleteTripBuiltInEventsFromDB()
                    }
                }
                response?.entities?.data?.let {
                    if (it.isNotEmpty()) {
                        //if sync doesnt have all the data on one request, the local timeline data is cleared instead of saved
                        if (response.moreData) {
                            clearTimelineData(false)
                        } else {
                            val timelineItems = response.entities?.data ?: arrayListOf()
                            response.inProgressTrip?.let {
                                // This list is response.entities.data itself, so index 0 puts the
                                // trip ahead of the entities inside the response too.
                                timelineItems.add(0, it)
                            } ?: run {
                                deleteTripStartedFromDB()
                                deleteTripBuiltInEventsFromDB()
                            }
                            timelineDataSource.timelinePersist.save(timelineItems,vehicleId)
                        }
                        // Reached from both branches, so the timestamp advances even when the
                        // timeline was cleared.
                        updateLastUpdateTimestamp()
                    }
                }
            }
            itemEventCallback.onSyncCompleted()
        }
        is BaseResult.Error -> {
            // Every error result is shown as a general network error.
            error.value = ModelStateError.GENERAL_NETWORK_ERROR
            showError.value = true
            itemEventCallback.onSyncCompleted()
        }
    }
}
