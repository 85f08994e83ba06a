package io.moj.motion.data.cache.logging

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Entry point for the debug network log. Every call suspends and runs the blocking DAO call on the
 * IO dispatcher, so it is safe from any coroutine, including one on the main thread.
 */
class NetworkLogPersist(private val networkLogDao: NetworkLogDao) {

    suspend fun save(networkLog: NetworkLog) = withContext(Dispatchers.IO) {
        networkLogDao.save(networkLog)
    }

    /**
     * Oldest first; the debug list shows it reversed.
     */
    suspend fun load(): List<NetworkLog> = withContext(Dispatchers.IO) {
        networkLogDao.load()
    }

    suspend fun deleteAll() = withContext(Dispatchers.IO) {
        networkLogDao.deleteAll()
    }
}
