/*
 * Requests 40 timeline entities for the vehicle, optionally bounded by an end timestamp, records
 * whether more pages exist and persists the returned entities in the background.
 */
package io.moj.motion.timeline.viewmodel

import io.moj.java.sdk.utils.TimeUtils
import io.moj.mobile.module.utility.android.arch.state.BaseResult
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal suspend fun TimelineHomeViewModel.loadTimelineWith(timeStampTo: Long) {
    // Zero means no end bound, so the unbounded query is used.
    val result = if (timeStampTo != 0L) {
        val timestampTo = TimeUtils.convertMillisToTimestamp(timeStampTo)
        timelineDataSource.getTimelineEntities(
            vehicleId, timestampTo, 40
        )
    } else {
        timelineDataSource.getTimelineEntities(vehicleId, 40)
    }

    when (result) {
        is BaseResult.Success -> {
            // A missing payload counts as no more data.
            moreDataAvailable = result.data?.moreData ?: false
            result.data?.entities?.data?.let {
                GlobalScope.launch {
                    timelineDataSource.timelinePersist.save(it,vehicleId)
                }
            }
        }
        else -> {}
    }
}
