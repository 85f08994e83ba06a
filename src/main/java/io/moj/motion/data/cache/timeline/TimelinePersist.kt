package io.moj.motion.data.cache.timeline

import androidx.lifecycle.LiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Entry point for the cached timeline. Writes suspend and run the blocking DAO calls on the IO
 * dispatcher, so they are safe from any coroutine, including viewModelScope on the main thread.
 */
class TimelinePersist(private val timelineDao: TimelineDao) {

    /**
     * The vehicle's cached items, newest published first; the LiveData follows later writes.
     */
    fun load(vehicleId: String): LiveData<List<TimelineItem>> = timelineDao.load(vehicleId)

    /**
     * Stamps every item with the vehicle id (the items are changed in place) and stores them,
     * replacing stored items with the same ids.
     */
    suspend fun save(items: List<TimelineItem>, vehicleId: String) = withContext(Dispatchers.IO) {
        items.forEach { it.vehicleId = vehicleId }
        timelineDao.insertAll(items)
    }

    suspend fun insert(item: TimelineItem) = withContext(Dispatchers.IO) {
        timelineDao.insert(item)
    }

    suspend fun insert(items: List<TimelineItem>) = withContext(Dispatchers.IO) {
        timelineDao.insertAll(items)
    }

    suspend fun update(item: TimelineItem) = withContext(Dispatchers.IO) {
        timelineDao.update(item)
    }

    suspend fun deleteByType(type: TimelineType) = withContext(Dispatchers.IO) {
        timelineDao.deleteByType(type)
    }

    suspend fun deleteAll() = withContext(Dispatchers.IO) {
        timelineDao.deleteAll()
    }
}
