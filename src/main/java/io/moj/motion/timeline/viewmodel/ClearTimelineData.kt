/*
 * Deletes all persisted timeline entries and, if asked, reloads the timeline afterwards.
 */
package io.moj.motion.timeline.viewmodel

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal suspend fun TimelineHomeViewModel.clearTimelineData(reloadTimeline: Boolean) {
    val deleteJob = GlobalScope.launch {
        timelineDataSource.timelinePersist.deleteAll()
    }
    // Deletion completes before reload starts.
    deleteJob.join()
    if (reloadTimeline) {
        loadTimelineWith()
    }
}
