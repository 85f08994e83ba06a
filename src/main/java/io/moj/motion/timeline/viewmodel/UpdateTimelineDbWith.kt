package io.moj.motion.timeline.viewmodel

import io.moj.mobile.module.utility.android.arch.coroutines.CoroutineContextProvider
import io.moj.motion.data.cache.timeline.TimelineItem
import kotlinx.coroutines.withContext

/**
 * Inserts the updated item into the database
 * @param updatedItem item to be inserted
 */
internal suspend fun TimelineHomeViewModel.updateTimelineDbWith(updatedItem: TimelineItem) {
    // The insert runs on the IO context, and the caller suspends until the write completes.
    withContext(CoroutineContextProvider.io) {
        timelineDataSource.timelinePersist.insert(updatedItem)
    }
}
