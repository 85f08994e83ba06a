/*
 * Exports the trips inside the current filter window and tags for this vehicle, running the
 * request on the IO context, then publishes a one-shot success or error event.
 */
package io.moj.motion.timeline.viewmodel

import io.moj.java.sdk.utils.TimeUtils
import io.moj.mobile.module.utility.android.arch.coroutines.CoroutineContextProvider
import io.moj.mobile.module.utility.android.arch.state.BaseResult
import io.moj.motion.base.core.model.ExportFormat
import io.moj.motion.base.util.ResponseType
import io.moj.motion.base.util.livedata.ConsumableEvent
import kotlinx.coroutines.withContext

internal suspend fun TimelineHomeViewModel.exportTrip(
    format: ExportFormat,
    useMetricInUnits: Boolean
) {
    val exportTrip = withContext(CoroutineContextProvider.io) {
        // Filter bounds are stored as epoch millis; the data source takes them as timestamps.
        val startTime = TimeUtils.convertMillisToTimestamp(filterStartTimestamp.get())
        val endTime = TimeUtils.convertMillisToTimestamp(filterEndTimestamp.get())

        timelineDataSource.exportTrip(
            startTime, endTime, filterTagsList, vehicleId, format,useMetricInUnits
        )
    }

    // The result type alone picks the event posted; the data itself is not used.
    when (exportTrip) {
        is BaseResult.Success -> _exportResponse.postValue(
            ConsumableEvent(ResponseType.EXPORT_SUCCESS)
        )
        is BaseResult.Error -> _exportResponse.postValue(
            ConsumableEvent(ResponseType.EXPORT_ERROR)
        )
    }
}
