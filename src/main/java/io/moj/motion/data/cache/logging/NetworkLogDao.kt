package io.moj.motion.data.cache.logging

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * Debug network log. The calls block, so they must run off the main thread; NetworkLogPersist
 * moves them to the IO dispatcher.
 */
@Dao
interface NetworkLogDao {

    /**
     * A log with the timestamp of a stored one replaces it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(item: NetworkLog)

    @Query("DELETE FROM networkLog")
    fun deleteAll()

    /**
     * Rows come back in primary-key order, oldest timestamp first.
     */
    @Query("SELECT * FROM networkLog")
    fun load(): List<NetworkLog>
}
