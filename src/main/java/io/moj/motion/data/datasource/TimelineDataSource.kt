/*
 * Wraps the network client's timeline API so that each call returns a BaseResult instead of
 * throwing. Exceptions become BaseResult.Error through mapNetworkError. Any returned value,
 * including null, becomes BaseResult.Success. If timelineApi is null, the safe call yields null,
 * so fetches report Success(null) rather than an error. The tag and detail updates change the
 * given TimelineItem in memory, but only setTripTag also writes the item to timelinePersist.
 * deleteTag and setTripTag have no try/catch and let exceptions reach the caller.
 */
package io.moj.motion.data.datasource

import io.moj.java.sdk.model.Trip
import io.moj.java.sdk.model.values.SpeedingViolation
import io.moj.mobile.module.utility.android.arch.state.BaseResult
import io.moj.mobile.module.utility.android.extension.mapNetworkError
import io.moj.motion.base.core.model.ExportFormat
import io.moj.motion.data.MojioClientNew
import io.moj.motion.data.cache.timeline.ExportTripParams
import io.moj.motion.data.cache.timeline.TimelineEntities
import io.moj.motion.data.cache.timeline.TimelineItem
import io.moj.motion.data.cache.timeline.TimelinePersist
import io.moj.motion.data.cache.timeline.TripDetails

import java.util.ArrayList
import java.util.TimeZone

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class TimelineDataSource(
    private val networkClient: MojioClientNew,
    val timelinePersist: TimelinePersist
) {


    /**
     * Passes to as nextUrl, so this overload requests the page that link points to; the overload
     * below sends no link.
     */
    suspend fun getTimelineEntities(
        assetId: String,
        to: String,
        top: Int
    ): BaseResult<TimelineEntities?> {
        return try {
            networkClient.timelineApi?.getTimelineEntities(
                assetId = assetId,
                nextUrl = to,
                top = top
            ).let {
                // let is called without a safe call, so it runs even when timelineApi is null and
                // yields Success(null).
                BaseResult.Success(it)
            }
        } catch (e: Exception) {
            BaseResult.Error(e.mapNetworkError())
        }

    }

    suspend fun getTimelineEntities(
        assetId: String,
        top: Int
    ): BaseResult<TimelineEntities?> {
        return try {
            networkClient.timelineApi?.getTimelineEntities(
                assetId = assetId,
                top = top
            ).let {
                BaseResult.Success(it)
            }
        } catch (e: Exception) {
            BaseResult.Error(e.mapNetworkError())
        }

    }

    /**
     * lmt is forwarded unchanged; the returned entities are wrapped the same way as a plain fetch.
     */
    suspend fun syncTimelineEntities(
        assetId: String,
        lmt: String
    ): BaseResult<TimelineEntities?> {
        return try {
            networkClient.timelineApi?.syncTimelineEntities(
                assetId = assetId,
                lmt = lmt
            ).let {
                BaseResult.Success(it)
            }
        } catch (e: Exception) {
            BaseResult.Error(e.mapNetworkError())
        }

    }

    /**
     * Has no try/catch, so a failed request throws to the caller; nothing is returned or cached.
     */
    suspend fun deleteTag(tripId: String?, tag: String, vehicleId: String) {
        networkClient.timelineApi?.deleteTripTag(tripId, tag, vehicleId)
    }

    suspend fun setTripTag(
        tripId: String,
        tag: String,
        vehicleId: String,
        item: TimelineItem
    ) {
        // The request runs before the launch, so if it throws, the coroutine never starts and the
        // cache is left unchanged.
        val tagList = networkClient.timelineApi?.setTripTag(tripId, tag, vehicleId)
        // The cached entry is updated in the background, even when no API is available
        GlobalScope.launch {
            // When item.result is null, the tags are skipped but the item is still persisted.
            item.result?.tags = tagList
            // Runs after setTripTag has returned, so the caller cannot tell when the write
            // finishes or whether it succeeded.
            timelinePersist.update(item)
        }

    }

    suspend fun updateTripTag(
        tripId: String,
        tag: String,
        vehicleId: String,
        item: TimelineItem
    ): BaseResult<TimelineItem> {

        return try {
            // Unlike setTripTag, this nothing persists; the caller gets the changed item and must
            // store it. If the API is null, tags are set to null.
            networkClient.timelineApi?.setTripTag(tripId, tag, vehicleId).let {
                item.result?.tags = it
                BaseResult.Success(item)
            }
        } catch (e: Exception) {
            BaseResult.Error(e.mapNetworkError())
        }
    }

    suspend fun updateTripDetails(
        tripId: String,
        tripDetails: TripDetails,
        item: TimelineItem
    ): BaseResult<TimelineItem> {
        return try {
            // The response is ignored; purpose and notes are copied from the request itself, and
            // this happens even if timelineApi is null.
            networkClient.timelineApi?.patchTripDetails(tripId, tripDetails)
            item.result?.purpose = tripDetails.purpose
            item.result?.notes = tripDetails.notes
            BaseResult.Success(item)

        } catch (e: Exception) {
            BaseResult.Error(e.mapNetworkError())
        }
    }

    suspend fun exportTrip(
        startDate: String,
        endDate: String,
        tags: List<String>,
        vehicleId: String,
        format: ExportFormat,
        useMetricInUnits: Boolean
    ): BaseResult<Unit> {
        return try {
            // The device's default time zone is sent, and the vehicle list always holds just the
            // one vehicleId.
            val input = ExportTripParams(
                timeZone = TimeZone.getDefault(),
                startDate = startDate,
                endDate = endDate,
                tags = tags,
                vehicles = listOf(vehicleId),
                format = format.key,
                displayInMetric = useMetricInUnits
            )
            networkClient.timelineApi?.exportTrip(input)
            // Success only means that no exception was thrown; this method reads no response from
            // the export call.
            BaseResult.Success(Unit)
        } catch (e: Exception) {
            BaseResult.Error(e.mapNetworkError())
        }
    }

    suspend fun getFilteredTimeline(
        assetId: String,
        to: String,
        from: String,
        top: Int,
        tags: ArrayList<String>
    ): BaseResult<TimelineEntities?> = try {
        // The parameters are renamed here: to becomes nextUrl, from becomes previousUrl, and tags
        // becomes reasonCodes.
        networkClient.timelineApi?.getFilteredTimelineEntities(
            assetId = assetId,
            nextUrl = to,
            previousUrl = from,
            top = top,
            reasonCodes = tags
        ).let {
            BaseResult.Success(it)
        }
    } catch (e: Exception) {
        BaseResult.Error(e.mapNetworkError())
    }

    suspend fun getTripBy(tripId: String?): BaseResult<Trip?> {
        return try {
            // A null tripId is passed through as is; any handling of it is left to getVehicleTrip.
            networkClient.timelineApi?.getVehicleTrip(tripId).let {
                BaseResult.Success(it)
            }
        } catch (e: Exception) {
            BaseResult.Error(e.mapNetworkError())
        }
    }

    suspend fun getSpeedingViolation(
        vehicleId: String,
        tripId: String
    ): BaseResult<List<SpeedingViolation>?> {
        return try {
            // vehicleId is sent as assetId, the same key that the timeline fetches use.
            networkClient.timelineApi?.getTripSpeedingViolations(
                assetId = vehicleId,
                tripId = tripId
            ).let {
                BaseResult.Success(it)
            }
        } catch (e: Exception) {
            BaseResult.Error(e.mapNetworkError())
        }
    }
}
