package io.moj.motion.base.core.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One tracked screen or event, kept for the debug analytics list while debug info is on.
 *
 * @param timestamp local time of the tracking call, in milliseconds
 * @param analytics the screen name or event key
 * @param properties the event properties as text; screens record none
 * @param timeElapsed the screen's elapsed time, null for events
 */
@Entity(tableName = "analyticEvent")
data class AnalyticEvent(
    var timestamp: Long,
    var analytics: String,
    var properties: String?,
    var timeElapsed: Long?
) {
    /**
     * Assigned by the database on insert, so two events tracked in the same millisecond are both
     * kept. Declared in the body, so equals, hashCode and copy ignore it.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
}
