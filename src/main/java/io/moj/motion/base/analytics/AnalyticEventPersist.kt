package io.moj.motion.base.analytics

import io.moj.motion.base.core.model.AnalyticEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Entry point for the debug analytics log. Every call suspends and runs the blocking DAO call on
 * the IO dispatcher, so it is safe from any coroutine, including one on the main thread.
 */
class AnalyticEventPersist(private val analyticEventDao: AnalyticEventDao) {

    suspend fun save(analyticEvent: AnalyticEvent) = withContext(Dispatchers.IO) {
        analyticEventDao.save(analyticEvent)
    }

    /**
     * Oldest first; the debug list shows it reversed.
     */
    suspend fun load(): List<AnalyticEvent> = withContext(Dispatchers.IO) {
        analyticEventDao.load()
    }

    suspend fun deleteAll() = withContext(Dispatchers.IO) {
        analyticEventDao.deleteAll()
    }
}
