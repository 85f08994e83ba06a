/*
 * Registers the app's shared objects with Koin. These include a JSON mapper, an image loader, a
 * local database wrapper, authentication, the network client and the API interfaces it exposes.
 * The Gson instance and the Authenticator are built first and then passed into MojioClient through
 * get(). Every API interface is read from that one client singleton. Both MojioAuthenticator and
 * MojioClient read the "environment_property" Koin property, so it must be set before either is
 * resolved.
 */
package io.moj.mobile.android.motion.di

import android.os.Build
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.squareup.picasso.LruCache
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import io.moj.java.sdk.auth.Authenticator
import io.moj.java.sdk.auth.DeviceIdProvider
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.DataPersistenceManager
import io.moj.mobile.android.motion.data.DefaultDeviceIdProvider
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.data.feature.bootstrap.BootstrapDataSource
import io.moj.mobile.android.motion.data.gson.SosContactArrayJsonDeserializer
import io.moj.mobile.android.motion.data.util.DefaultTimelineIntentCreator
import io.moj.mobile.android.motion.data.util.PicassoAuthInterceptor
import io.moj.mobile.android.motion.helper.GoogleApiClientHelper
import io.moj.mobile.android.motion.helper.PermissionManager
import io.moj.mobile.android.motion.service.auth.MojioAuthenticator
import io.moj.mobile.android.motion.util.extension.app
import io.moj.mobile.android.motion.util.gson.DateDeserializer
import io.moj.mobile.android.motion.util.gson.GsonRequired
import io.moj.mobile.android.motion.util.gson.GsonRequiredDeserializer
import io.moj.mobile.module.utility.android.encoding.AndroidBase64Decoder
import io.moj.mobile.module.utility.android.os.DeviceUtils
import io.moj.motion.base.helper.ApptentiveManager
import io.moj.motion.base.helper.FlavourManager
import io.moj.motion.base.util.EnvironmentUtils
import io.moj.motion.data.TrackerRequestInterceptor
import io.moj.motion.data.api.IdentityApi
import io.moj.motion.data.api.ImageApi
import io.moj.motion.data.api.PushNotificationApi
import io.moj.motion.data.api.SFApi
import io.moj.motion.data.api.ServiceLinkApi
import io.moj.motion.data.api.ServicesApi
import io.moj.motion.data.api.V1Api
import io.moj.motion.data.api.V2Api
import io.moj.motion.data.model.sos.SosContact
import io.moj.motion.timeline.util.TimelineIntentCreator
import io.moj.motion.util.providers.KeysProvider
import java.util.Date
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import nl.qbusict.cupboard.Cupboard
import nl.qbusict.cupboard.CupboardFactory
import okhttp3.Cache
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

val appModule: Module = module {

    // Gson is built in two stages. The inner instance gets the SosContact array adapter, the date
    // pattern and pretty printing. Inside run, this is that inner instance, so
    // GsonRequiredDeserializer receives a Gson that does not contain its own registration. The
    // final instance copies the inner settings through newBuilder and adds the GsonRequired
    // hierarchy adapter and DateDeserializer.
    single<Gson> {
        GsonBuilder()
            .registerTypeAdapter(Array<SosContact>::class.java, SosContactArrayJsonDeserializer())
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            .setPrettyPrinting()
            .create()
            .run {
                newBuilder()
                    .registerTypeHierarchyAdapter(GsonRequired::class.java, GsonRequiredDeserializer(this))
                    .registerTypeAdapter(Date::class.java, DateDeserializer())
                    .create()
            }
    }

    single {
        // The disk cache sits in the app's filesDir with a limit of Int.MAX_VALUE bytes
        // (2147483647, about 2 GiB). Every image request first passes through
        // PicassoAuthInterceptor, built from an injected dependency.
        val picassoDownloader = OkHttp3Downloader(
            OkHttpClient.Builder()
                .addInterceptor(PicassoAuthInterceptor(get()))
                .cache(Cache(androidContext().filesDir, Int.MAX_VALUE.toLong()))
                .build())

        // LruCache(context) sizes the memory cache from the device. Turning indicators off hides
        // Picasso's debug colour flags on images.
        Picasso.Builder(androidContext())
            .downloader(picassoDownloader)
            .memoryCache(LruCache(androidContext()))
            .indicatorsEnabled(false)
            .build()
    }

    single {
        CupboardFactory.cupboard()
    }

    // This is a factory, so each get() wraps the single Cupboard in a new context-bound instance.
    factory {
        val cupboard: Cupboard = get()
        cupboard.withContext(androidContext())
    }

    single { DataPersistenceManager(androidContext()) }

    // bind lets a request for Authenticator return this same singleton, which is what get() inside
    // the MojioClient builder receives.
    single {
        MojioAuthenticator(
            androidContext(),
            EnvironmentUtils.fromKey(
                androidContext(),
                getProperty("environment_property")
            )
        )
    } bind Authenticator::class

    // The declared type DeviceIdProvider is what the client builder's deviceIdProvider(get())
    // looks up.
    single<DeviceIdProvider> {
        DefaultDeviceIdProvider(androidContext())
    }

    // The !! on the environment throws NullPointerException when fromKey returns null for the
    // property value. Client id and secret come from the injected KeysProvider. The user agent
    // takes the form app name/version (Android release), for example "Name/1.2.3 (Android 13)".
    single {
        val clientId: String = get<KeysProvider>().getMojioClientId()
        val clientSecret: String = get<KeysProvider>().getMojioClientSecret()

        MojioClient.Builder(clientId, clientSecret)
            .environment(
                EnvironmentUtils.fromKey(
                    androidContext(),
                    getProperty("environment_property")
                )!!
            )
            .logging(true)
            .authenticator(get())
            .interceptor(TrackerRequestInterceptor(androidContext()))
            .gson(get())
            .base64Decoder(AndroidBase64Decoder())
            .timeout(androidContext().resources.getInteger(R.integer.network_connection_timeout_30s))
            .acceptedTenants(
                androidContext().resources.getStringArray(R.array.supported_tenants).toList()
            )
            .userAgent("${androidContext().getString(R.string.app_name)}/${DeviceUtils.getAppVersion(androidContext())} (Android ${Build.VERSION.RELEASE})")
            .deviceIdProvider(get())
            .build()
    }

    // The qualifier lets consumers ask for this IO dispatcher specifically, apart from any other
    // CoroutineDispatcher.
    single<CoroutineDispatcher>(DISPATCHER_IO_QUALIFIER) { Dispatchers.IO }

    single { GoogleApiClientHelper(androidContext()) }

    single { FlavourManager(androidContext()) }

    single { PermissionManager() }

    single { ApptentiveManager(androidContext().app) }

    // API instances are taken from the MojioClient
    single { BootstrapDataSource(get()) }
    // Each resolution reads the property from the singleton client again. The !! throws if the
    // client holds null for that API.
    factory<V2Api> { get<MojioClient>().v2Api!! }
    factory<V1Api> { get<MojioClient>().v1Api!! }
    factory<PushNotificationApi> { get<MojioClient>().pushNotificationApi!! }
    factory<SFApi> { get<MojioClient>().sfApi!! }
    factory<ImageApi> { get<MojioClient>().imageApi!! }
    factory<IdentityApi> { get<MojioClient>().identityApi!! }
    factory<ServiceLinkApi> { get<MojioClient>().serviceLinkApi!! }
    factory<ServicesApi> { get<MojioClient>().servicesApi!! }
    // This is a factory, so every injection gets a new DefaultTimelineIntentCreator.
    factory<TimelineIntentCreator> { DefaultTimelineIntentCreator(androidContext()) }
}
