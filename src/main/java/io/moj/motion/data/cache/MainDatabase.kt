/*
 * Defines the Room database holding timeline items, network logs and analytic events, with
 * Converters handling their non-primitive columns. getDatabase builds it once and returns that
 * same instance on later calls.
 */
package io.moj.motion.data.cache

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import io.moj.motion.base.core.model.AnalyticEvent
import io.moj.motion.base.analytics.AnalyticEventDao
import io.moj.motion.data.cache.logging.NetworkLog
import io.moj.motion.data.cache.logging.NetworkLogDao
import io.moj.motion.data.cache.timeline.TimelineDao
import io.moj.motion.data.cache.timeline.TimelineItem

/**
 * When the version rises without a matching migration, fallbackToDestructiveMigration drops and
 * recreates the tables, and the stored rows are lost.
 */
@Database(
    entities = [TimelineItem::class, NetworkLog::class, AnalyticEvent::class],
    version = 12,
    exportSchema = false
)
@TypeConverters(Converters::class)
abstract class MainDatabase : RoomDatabase() {

    abstract fun timelineDAO(): TimelineDao
    abstract fun networkLogDao(): NetworkLogDao
    abstract fun analyticEventDao(): AnalyticEventDao

    companion object {
        /**
         * Volatile makes the instance assigned under the lock visible to threads that read it
         * without taking the lock.
         */
        @Volatile
        private var INSTANCE: MainDatabase? = null

        fun getDatabase(context: Context): MainDatabase {
            return INSTANCE ?: synchronized(this) {
                // The application context is used so that the long-lived instance does not keep a
                // shorter-lived context such as an activity.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    MainDatabase::class.java,
                    "MotionDB"
                ).fallbackToDestructiveMigration().build()
                INSTANCE = instance
                instance
            }
        }
    }
}
