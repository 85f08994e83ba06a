/*
 * Wraps mutable timeline items with a type and position, plus a timeline field starting at 0.
 */
package io.moj.motion.data.cache.timeline

import java.util.ArrayList

data class Timeline(
    var data: ArrayList<TimelineItem>?,
    var type: Int,
    var position: Int
) {
    var timeline: Int = 0
}
