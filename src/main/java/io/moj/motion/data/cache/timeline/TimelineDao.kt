package io.moj.motion.data.cache.timeline

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

/**
 * Cached timeline items. Except for load, the calls block, so they must run off the main thread;
 * TimelinePersist moves them to the IO dispatcher.
 */
@Dao
interface TimelineDao {

    /**
     * The vehicle's items, newest published first. The LiveData queries on a background thread and
     * emits again after every write to the table.
     */
    @Query("SELECT * FROM timelineItem WHERE vehicleId = :vehicleId ORDER BY published DESC")
    fun load(vehicleId: String): LiveData<List<TimelineItem>>

    /**
     * An item whose id is already stored replaces the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(item: TimelineItem)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(items: List<TimelineItem>)

    /**
     * Rewrites the stored row with the item's id; an item that is not stored is ignored.
     */
    @Update
    fun update(item: TimelineItem)

    @Query("DELETE FROM timelineItem WHERE type = :type")
    fun deleteByType(type: TimelineType)

    @Query("DELETE FROM timelineItem")
    fun deleteAll()
}
