/*
 * Wraps timeline items with a type and position that both default to -1.
 */
package io.moj.motion.data.cache.timeline

import java.util.ArrayList

data class FilteredTimeline(
    val data: ArrayList<TimelineItem>?,
    val type: Int = -1,
    val position: Int = -1
) {
    var filteredTimeline: Int = 1
}
