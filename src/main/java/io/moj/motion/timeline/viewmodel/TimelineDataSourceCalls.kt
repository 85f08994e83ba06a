package io.moj.motion.timeline.viewmodel

import io.moj.java.sdk.utils.TimeUtils
import io.moj.mobile.module.utility.android.arch.state.BaseResult
import io.moj.motion.base.core.model.ExportFormat
import io.moj.motion.data.cache.timeline.TimelineEntities
import io.moj.motion.data.cache.timeline.TimelineItem
import io.moj.motion.data.cache.timeline.TimelineType
import io.moj.motion.data.datasource.TimelineDataSource

/**
 * Page size of the timeline requests.
 */
private const val TIMELINE_PAGE_SIZE = 40

/**
 * A page of a vehicle's timeline as TimelineHomeViewModel reads it.
 *
 * @property isBubbleReset the server asks for the cached in-progress trip and its built-in events
 * to be dropped; the timeline API does not report this, so it is false.
 * @property startTripFound the page holds the start of a new trip.
 */
class TimelinePage(
    val entities: TimelinePageEntries?,
    val inProgressTrip: TimelineItem?,
    val moreData: Boolean,
    val isBubbleReset: Boolean = false,
    val startTripFound: Boolean = false
)

/**
 * The entries of a timeline page, newest first.
 */
class TimelinePageEntries(val data: ArrayList<TimelineItem>?)

/**
 * What an export request answers: the report is emailed by the server, so there is no content.
 */
class ExportResponse(val data: String? = null)

/**
 * The message of a failed request, to show as it is.
 */
internal val BaseResult.Error.uiMessage: String?
    get() = exception.message

private fun TimelineEntities.toPage() = TimelinePage(
    entities = entities?.let { TimelinePageEntries(it.data) },
    inProgressTrip = inProgressTrip,
    moreData = moreData,
    startTripFound = entities?.data.orEmpty().any { it.type == TimelineType.TRIP_STARTED }
)

private fun BaseResult<TimelineEntities?>.toPageResult(): BaseResult<TimelinePage?> = when (this) {
    is BaseResult.Success -> BaseResult.Success(data?.toPage())
    is BaseResult.Error -> this
}

/**
 * The newest page of the vehicle's timeline, or with [timeStampTo] (millis, 0 for none) the page
 * of entries up to that time.
 */
internal suspend fun TimelineDataSource.getTimelineDetailsFromVehicleId(
    vehicleId: String,
    timeStampTo: Long
): BaseResult<TimelinePage?> {
    val result = if (timeStampTo != 0L) {
        getTimelineEntities(vehicleId, TimeUtils.convertMillisToTimestamp(timeStampTo), TIMELINE_PAGE_SIZE)
    } else {
        getTimelineEntities(vehicleId, TIMELINE_PAGE_SIZE)
    }
    return result.toPageResult()
}

/**
 * The entries of the vehicle's timeline changed since [latestPublishedTimestamp].
 */
internal suspend fun TimelineDataSource.syncTimelineFromSpecificTimestamp(
    vehicleId: String,
    latestPublishedTimestamp: String
): BaseResult<TimelinePage?> =
    syncTimelineEntities(vehicleId, latestPublishedTimestamp).toPageResult()

/**
 * Asks for a report of all the vehicle's trips (from its first to now) in [format].
 */
internal suspend fun TimelineDataSource.exportHtmlTrip(
    vehicleId: String,
    format: ExportFormat,
    useMetricInUnits: Boolean
): BaseResult<ExportResponse?> {
    val result = exportTrip(
        TimeUtils.convertMillisToTimestamp(0L),
        TimeUtils.convertMillisToTimestamp(System.currentTimeMillis()),
        emptyList(),
        vehicleId,
        format,
        useMetricInUnits
    )
    return when (result) {
        is BaseResult.Success -> BaseResult.Success(ExportResponse())
        is BaseResult.Error -> result
    }
}
