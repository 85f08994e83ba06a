package io.moj.motion.base.analytics

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.moj.motion.base.core.model.AnalyticEvent

/**
 * Debug analytics log. The calls block, so they must run off the main thread; AnalyticEventPersist
 * moves them to the IO dispatcher.
 */
@Dao
interface AnalyticEventDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(item: AnalyticEvent)

    @Query("DELETE FROM analyticEvent")
    fun deleteAll()

    /**
     * Oldest first. Events of the same millisecond keep their insertion order.
     */
    @Query("SELECT * FROM analyticEvent ORDER BY timestamp ASC, id ASC")
    fun load(): List<AnalyticEvent>
}
