/*
 * Extends the SDK client with extra Retrofit APIs for identity, v1, v2, push, services and images,
 * among others. Their base URLs come from a BrandedMojioEnvironment. They are created when
 * initAuthenticatedApis runs, all from the builder the parent passes in. The image API gets its
 * own OkHttp client with an image interceptor and longer timeouts. A separate restricted API is
 * built in init on a client that has no authenticator. The nested Builder mirrors the SDK builder
 * and returns this subclass, and environment() must be called before build().
 */
package io.moj.mobile.android.motion.data

import com.google.gson.Gson
import io.moj.java.sdk.Environment
import io.moj.java.sdk.MojioInterceptor
import io.moj.java.sdk.auth.Authenticator
import io.moj.java.sdk.auth.Client
import io.moj.java.sdk.auth.DeviceIdProvider
import io.moj.java.sdk.logging.LoggingInterceptor
import io.moj.java.sdk.model.interfaces.Base64Decoder
import io.moj.mobile.android.motion.data.util.ImageApiInterceptor
import io.moj.motion.base.environment.BrandedMojioEnvironment
import io.moj.motion.base.util.deviceApiUrl
import io.moj.motion.base.util.identityUrl
import io.moj.motion.base.util.imagesApiUrl
import io.moj.motion.base.util.servicelinkApiUrl
import io.moj.motion.base.util.servicesApiUrl
import io.moj.motion.base.util.xMojioApiUrl
import io.moj.motion.data.api.BootstrapApi
import io.moj.motion.data.api.IdentityApi
import io.moj.motion.data.api.ImageApi
import io.moj.motion.data.api.PushNotificationApi
import io.moj.motion.data.api.RestrictedMojioApi
import io.moj.motion.data.api.SFApi
import io.moj.motion.data.api.ServiceLinkApi
import io.moj.motion.data.api.ServicesApi
import io.moj.motion.data.api.V1Api
import io.moj.motion.data.api.V2Api
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit

class MojioClient private constructor(
    client: Client,
    environment: BrandedMojioEnvironment,
    gson: Gson?,
    base64Decoder: Base64Decoder?,
    authenticator: Authenticator?,
    interceptor: Interceptor?,
    requestExecutor: ExecutorService?,
    callbackExecutor: Executor?,
    logging: Boolean,
    timeout: Int?,
    acceptedTenants: List<String?>?,
    userAgent: String?,
    deviceIdProvider: DeviceIdProvider?
) : io.moj.java.sdk.MojioClient(
    environment, client, gson, base64Decoder,
    authenticator, interceptor, requestExecutor, callbackExecutor,
    logging, timeout, acceptedTenants, userAgent, deviceIdProvider
) {

    var identityApi: IdentityApi? = null

    var v1Api: V1Api? = null

    var v2Api: V2Api? = null

    var pushNotificationApi: PushNotificationApi? = null

    var sfApi: SFApi? = null

    var servicesApi: ServicesApi? = null

    var serviceLinkApi: ServiceLinkApi? = null

    var bootstrapApi: BootstrapApi? = null

    var imageApi: ImageApi? = null

    override fun initAuthenticatedApis(retrofitBuilder: Retrofit.Builder?) {
        super.initAuthenticatedApis(retrofitBuilder)
        // The constructor hands the parent a BrandedMojioEnvironment; the cast gets it back to
        // reach its Android context, which the URL helpers require.
        val brandedEnvironment = environment as BrandedMojioEnvironment

        // One builder is reused: each baseUrl call replaces the previous URL and build() makes a
        // new Retrofit, so every API keeps its own base. A null builder leaves all of them null.
        identityApi = retrofitBuilder?.baseUrl(environment.identityUrl(brandedEnvironment.context))
            ?.build()
            ?.create(IdentityApi::class.java)

        // Retrofit rejects base URLs that do not end in "/", so the SDK's URLs get a trailing
        // slash; the helper URLs are passed as they are.
        v1Api = retrofitBuilder?.baseUrl("${environment.getApiUrl(1)}/")
            ?.build()
            ?.create(V1Api::class.java)

        v2Api = retrofitBuilder?.baseUrl("${environment.apiUrl}/")
            ?.build()
            ?.create(V2Api::class.java)

        pushNotificationApi = retrofitBuilder?.baseUrl("${environment.pushUrl}/")
            ?.build()
            ?.create(PushNotificationApi::class.java)

        sfApi = retrofitBuilder?.baseUrl(environment.xMojioApiUrl(brandedEnvironment.context))
            ?.build()
            ?.create(SFApi::class.java)

        servicesApi = retrofitBuilder?.baseUrl(environment.servicesApiUrl(brandedEnvironment.context))
            ?.build()
            ?.create(ServicesApi::class.java)

        serviceLinkApi = retrofitBuilder?.baseUrl(environment.servicelinkApiUrl(brandedEnvironment.context))
            ?.build()
            ?.create(ServiceLinkApi::class.java)

        bootstrapApi = retrofitBuilder?.baseUrl(environment.deviceApiUrl(brandedEnvironment.context))
            ?.build()
            ?.create(BootstrapApi::class.java)

        // A fresh OkHttp client, so the image API does not share the builder's default client.
        val clientBuilder = OkHttpClient.Builder()

        // Added whatever logging flag was given to the constructor.
        clientBuilder.addInterceptor(LoggingInterceptor(TAG, false))

        clientBuilder.apply {
            // OkHttp runs application interceptors in the order they are added, so the parent's
            // clientInterceptor, if set, runs before the image interceptor.
            if (clientInterceptor != null) {
                addInterceptor(clientInterceptor)
            }

            addInterceptor(ImageApiInterceptor(brandedEnvironment.context, authenticator))

            // Connect is limited to 30 s, and read and write to 120 s each.
            connectTimeout(30000, TimeUnit.MILLISECONDS)
            readTimeout(120000, TimeUnit.MILLISECONDS)
            writeTimeout(120000, TimeUnit.MILLISECONDS)
        }

        // This must stay last: client() stays set on the shared builder, so any API built after it
        // would also use the image client.
        imageApi = retrofitBuilder?.baseUrl(environment.imagesApiUrl(brandedEnvironment.context))
            ?.client(clientBuilder.build())
            ?.build()
            ?.create(ImageApi::class.java)
    }

    /**
     * Returns the parent's authenticator unchanged.
     */
    override fun getAuthenticator(): Authenticator {
        return super.getAuthenticator()
    }

    /**
     * Null unless init finds both gson and userAgent.
     */
    var restrictedApi: RestrictedMojioApi? = null

    /**
     * Runs after the parent constructor; if gson or userAgent is missing, no restricted API is
     * made.
     */
    init {
        if (gson != null && userAgent != null) {
            restrictedApi = buildRestrictedMojioApi(
                environment,
                gson,
                logging,
                userAgent
            )
        }
    }

    /**
     * Builds a stand-alone Retrofit on the v2 API URL. Its client carries MojioInterceptor with
     * the user agent but no authenticator, and logging only when the flag is set.
     */
    private fun buildRestrictedMojioApi(
        environment: Environment,
        gson: Gson, logging: Boolean, userAgent: String
    ): RestrictedMojioApi {
        val clientBuilder = OkHttpClient.Builder()
        val converterFactory = GsonConverterFactory.create(gson)

        if (logging) {
            clientBuilder.addInterceptor(LoggingInterceptor(TAG))
        }

        //Set a shorter connect timeout
        clientBuilder.apply {
            // Connect gives up after 10 s, while read and write may take up to 10 minutes each.
            connectTimeout(10000, TimeUnit.MILLISECONDS)

            readTimeout(600000, TimeUnit.MILLISECONDS)
            writeTimeout(600000, TimeUnit.MILLISECONDS)
            addInterceptor(MojioInterceptor(userAgent))
        }

        val retrofit = Retrofit.Builder()
            .addConverterFactory(converterFactory)
            .baseUrl("${environment.apiUrl}/")
            .client(clientBuilder.build())
            .build()

        return retrofit.create<RestrictedMojioApi>(RestrictedMojioApi::class.java)
    }

    /**
     * Overrides each parent setter to return this Builder, so chained calls stay typed for
     * environment(BrandedMojioEnvironment) and the covariant build().
     */
    class Builder(clientKey: String, clientSecret: String) :
        io.moj.java.sdk.MojioClient.Builder(clientKey, clientSecret) {
        /**
         * lateinit: calling build() without environment() throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var brandedMojioEnvironment: BrandedMojioEnvironment

        /**
         * Keeps the branded environment next to the parent's copy; build() passes this typed one
         * to the constructor.
         */
        fun environment(environment: BrandedMojioEnvironment): Builder {
            super.environment(environment)
            brandedMojioEnvironment = environment
            return this
        }

        override fun gson(gson: Gson?): Builder {
            super.gson(gson)
            return this
        }

        override fun base64Decoder(base64Decoder: Base64Decoder?): Builder {
            super.base64Decoder(base64Decoder)
            return this
        }

        override fun authenticator(authenticator: Authenticator?): Builder {
            super.authenticator(authenticator)
            return this
        }

        override fun interceptor(interceptor: Interceptor?): Builder {
            super.interceptor(interceptor)
            return this
        }

        override fun requestExecutor(requestExecutor: ExecutorService?): Builder {
            super.requestExecutor(requestExecutor)
            return this
        }

        override fun callbackExecutor(callbackExecutor: Executor?): Builder {
            super.callbackExecutor(callbackExecutor)
            return this
        }

        override fun logging(logging: Boolean): Builder {
            super.logging(logging)
            return this
        }

        override fun timeout(timeout: Int?): Builder {
            super.timeout(timeout)
            return this
        }

        override fun acceptedTenants(acceptedTenants: List<String?>?): Builder {
            super.acceptedTenants(acceptedTenants)
            return this
        }

        override fun userAgent(userAgent: String?): Builder {
            super.userAgent(userAgent)
            return this
        }

        override fun deviceIdProvider(deviceIdProvider: DeviceIdProvider?): Builder {
            super.deviceIdProvider(deviceIdProvider)
            return this
        }

        /**
         * Combines the settings stored by the parent builder with the branded environment.
         */
        override fun build(): MojioClient {
            return MojioClient(
                client, brandedMojioEnvironment, gson, base64Decoder,
                authenticator, interceptor, requestExecutor, callbackExecutor,
                logging, timeout, acceptedTenants, userAgent, deviceIdProvider
            )
        }
    }


    companion object {
        /**
         * Log tag used by both logging interceptors.
         */
        private const val TAG: String = "Tracker"
    }
}
