/*
 * Bundles a Timeline, an optional in-progress TimelineItem and a moreData flag.
 */
package io.moj.motion.data.cache.timeline

data class TimelineEntities (
    var entities: Timeline?,
    var inProgressTrip: TimelineItem?,
    var moreData: Boolean
){
    var timelineEntities: Int = 0
}
