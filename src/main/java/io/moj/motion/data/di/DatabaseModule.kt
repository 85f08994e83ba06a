/*
 * Registers Koin singletons: the database is built once from the application, each DAO comes from
 * that database, and AnalyticEventPersist gets its constructor argument resolved by type.
 */
package io.moj.motion.data.di

import io.moj.motion.base.analytics.AnalyticEventPersist
import io.moj.motion.data.cache.MainDatabase
import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module

/**
 * Provide simple access to Persistence classes
 *
 */
val roomModule = module {

    single { MainDatabase.getDatabase(androidApplication()) }

    single { get<MainDatabase>().timelineDAO() }
    single { get<MainDatabase>().networkLogDao() }
    single { get<MainDatabase>().analyticEventDao() }

    single { AnalyticEventPersist(get()) }

}
