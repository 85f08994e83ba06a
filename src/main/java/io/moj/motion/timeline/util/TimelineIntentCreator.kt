/*
 * Contract for building an Intent from a vehicle and a timeline item.
 */
package io.moj.motion.timeline.util

import android.content.Intent
import io.moj.java.sdk.model.Vehicle
import io.moj.motion.data.cache.timeline.TimelineItem

interface TimelineIntentCreator {
    fun getIntent(
            vehicle: Vehicle,
            timelineItem: TimelineItem
    ): Intent
}
