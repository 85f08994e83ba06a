/*
 * Registers Koin singletons for the API client, timeline persistence, the timeline data source and
 * network-log persistence. Koin creates each one on first request, so the order of declaration
 * does not matter. The data source receives the shared client and timeline persister, and the
 * DAOs, keys provider and other injected parts come from elsewhere in the graph by type.
 */
package io.moj.motion.data.di

import android.os.Build

import io.moj.java.sdk.MojioEnvironment
import io.moj.mobile.module.utility.android.encoding.AndroidBase64Decoder
import io.moj.mobile.module.utility.android.os.DeviceUtils
import io.moj.motion.base.environment.BrandedMojioEnvironment
import io.moj.motion.base.preferences.Preference
import io.moj.motion.base.util.EnvironmentUtils
import io.moj.motion.data.MojioClientNew
import io.moj.motion.data.TrackerRequestInterceptor
import io.moj.motion.data.cache.logging.NetworkLogDao
import io.moj.motion.data.cache.logging.NetworkLogPersist
import io.moj.motion.data.cache.timeline.TimelineDao
import io.moj.motion.data.cache.timeline.TimelinePersist
import io.moj.motion.data.datasource.TimelineDataSource
import io.moj.motion.util.providers.KeysProvider

import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

internal val networkModule = module {
    single<MojioClientNew> {
        val freeEnvironment = MojioEnvironment.values().toList()[0]
        // The saved environment preference must map to a known environment, because the
        // double-bang below throws when the lookup or its environment is null.
        val brandedEnvironment = EnvironmentUtils.fromKey(
            androidContext(),
            Preference.ENVIRONMENT.getValue(androidContext())
        )
        val keysProvider = get<KeysProvider>()

        // Untyped get() calls resolve the authenticator, Gson and device id provider by parameter
        // type. The user agent reads as app name, slash, app version, then the Android release in
        // parentheses.
        MojioClientNew.Builder(keysProvider.getMojioClientId(), keysProvider.getMojioClientSecret())
            .environment(BrandedMojioEnvironment(androidContext(), brandedEnvironment?.mojioEnvironment!!))
            .logging(false)
            .authenticator(get())
            .interceptor(TrackerRequestInterceptor(androidContext()))
            .gson(get())
            .base64Decoder(AndroidBase64Decoder())
            .timeout(androidContext().resources.getInteger(io.moj.motion.data.R.integer.network_connection_timeout_30s))
            .userAgent(
                androidContext().getString(io.moj.motion.data.R.string.app_name) + "/" +
                    DeviceUtils.getAppVersion(androidContext()) +
                    " (Android " + Build.VERSION.RELEASE + ")"
            )
            .deviceIdProvider(get())
            .build()
    }
    single<TimelinePersist> {
        TimelinePersist(get<TimelineDao>())
    }

    single<TimelineDataSource> {
        // Reuses the same client singleton that every other consumer of MojioClientNew receives.
        TimelineDataSource(get<MojioClientNew>(), get<TimelinePersist>())
    }

    single<NetworkLogPersist> {
        NetworkLogPersist(get<NetworkLogDao>())
    }
}
