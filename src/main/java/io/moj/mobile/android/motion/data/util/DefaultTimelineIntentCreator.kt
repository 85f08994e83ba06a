package io.moj.mobile.android.motion.data.util

import android.content.Context
import android.content.Intent
import io.moj.java.sdk.model.Vehicle
import io.moj.mobile.android.motion.extension.getDetailViewIntentNew
import io.moj.mobile.android.motion.ui.settings.notifications.details.NotificationDetailActivity
import io.moj.mobile.android.motion.util.VehicleUtils
import io.moj.motion.data.cache.timeline.TimelineItem
import io.moj.motion.data.cache.timeline.TimelineType
import io.moj.motion.timeline.util.TimelineIntentCreator
import io.moj.motion.timeline.view.activities.TripDetailsActivity

/**
 * Opens a timeline item of the vehicle: a completed trip opens its trip details, an event the
 * detail screen of its type ([getDetailViewIntentNew]), any other item a basic detail screen of the
 * event (its name, summary and time).
 */
class DefaultTimelineIntentCreator(private val context: Context) : TimelineIntentCreator {

    override fun getIntent(vehicle: Vehicle, timelineItem: TimelineItem): Intent {
        val vehicleName = VehicleUtils.normalizeVehicleName(context, vehicle)
        timelineItem.getDetailViewIntentNew(context, vehicle.id, vehicleName)?.let { return it }
        if (timelineItem.type == TimelineType.TRIP_COMPLETED) {
            return TripDetailsActivity.newIntent(
                context,
                vehicle.id,
                vehicleName,
                timelineItem.result?.id ?: timelineItem.id
            )
        }
        val title = timelineItem.name.orEmpty()
        return NotificationDetailActivity.newIntentForBasicEvent(
            context = context,
            assetId = vehicle.id,
            screenTitle = title,
            assetName = vehicleName,
            timestamp = timelineItem.startTimeAsLong,
            notificationTitle = title,
            notificationSubTitle = null,
            content = timelineItem.summary.orEmpty(),
            isNotification = false
        )
    }
}
