/*
 * Extends the SDK's client with a timelineApi built from the same Retrofit builder as the other
 * authenticated APIs, but pointed at a URL taken from the branded environment. Builder overrides
 * each setter only to return MojioClientNew.Builder, so chained calls keep that type. It also
 * records the branded environment so that build() can pass it to the constructor. environment(...)
 * must be called before build().
 */
package io.moj.motion.data

import com.google.gson.Gson
import io.moj.java.sdk.MojioClient
import io.moj.java.sdk.auth.Authenticator
import io.moj.java.sdk.auth.Client
import io.moj.java.sdk.auth.DeviceIdProvider
import io.moj.java.sdk.model.interfaces.Base64Decoder
import io.moj.motion.base.environment.BrandedMojioEnvironment
import io.moj.motion.base.util.xMojioApiUrl
import io.moj.motion.data.api.TimelineApi
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import okhttp3.Interceptor
import retrofit2.Retrofit

class MojioClientNew private constructor(
    client: Client?,
    environment: BrandedMojioEnvironment,
    gson: Gson?,
    base64Decoder: Base64Decoder?,
    authenticator: Authenticator?,
    interceptor: Interceptor?,
    requestExecutor: ExecutorService?,
    callbackExecutor: Executor?,
    logging: Boolean,
    timeout: Int?,
    acceptedTenants: List<String>?,
    userAgent: String?,
    deviceIdProvider: DeviceIdProvider?
) : MojioClient(
    environment,
    client,
    gson,
    base64Decoder,
    authenticator,
    interceptor,
    requestExecutor,
    callbackExecutor,
    logging,
    timeout,
    acceptedTenants,
    userAgent,
    deviceIdProvider
) {
    /**
     * Created in initAuthenticatedApis. It is null when that method receives a null Retrofit
     * builder.
     */
    var timelineApi: TimelineApi? = null

    /**
     * The client key and secret go straight to the parent builder.
     */
    class Builder(
        clientKey: String,
        clientSecret: String
    ) : MojioClient.Builder(clientKey, clientSecret) {
        /**
         * Reading this in build() without calling environment() first throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var brandedMojioEnvironment: BrandedMojioEnvironment

        /**
         * This is not an override. It takes the branded type so the builder can keep it, and it
         * also hands it to the parent.
         */
        fun environment(environment: BrandedMojioEnvironment): MojioClientNew.Builder {
            super.environment(environment)
            brandedMojioEnvironment = environment
            return this
        }

        override fun gson(gson: Gson?): MojioClientNew.Builder {
            super.gson(gson)
            return this
        }

        override fun base64Decoder(base64Decoder: Base64Decoder?): MojioClientNew.Builder {
            super.base64Decoder(base64Decoder)
            return this
        }

        override fun authenticator(authenticator: Authenticator?): MojioClientNew.Builder {
            super.authenticator(authenticator)
            return this
        }

        override fun interceptor(interceptor: Interceptor?): MojioClientNew.Builder {
            super.interceptor(interceptor)
            return this
        }

        override fun requestExecutor(requestExecutor: ExecutorService?): MojioClientNew.Builder {
            super.requestExecutor(requestExecutor)
            return this
        }

        override fun callbackExecutor(callbackExecutor: Executor?): MojioClientNew.Builder {
            super.callbackExecutor(callbackExecutor)
            return this
        }

        override fun logging(logging: Boolean): MojioClientNew.Builder {
            super.logging(logging)
            return this
        }

        override fun timeout(timeout: Int?): MojioClientNew.Builder {
            super.timeout(timeout)
            return this
        }

        override fun acceptedTenants(acceptedTenants: List<String>?): MojioClientNew.Builder {
            super.acceptedTenants(acceptedTenants)
            return this
        }

        override fun userAgent(userAgent: String?): MojioClientNew.Builder {
            super.userAgent(userAgent)
            return this
        }

        override fun deviceIdProvider(deviceIdProvider: DeviceIdProvider?): MojioClientNew.Builder {
            super.deviceIdProvider(deviceIdProvider)
            return this
        }

        /**
         * Every value except the environment comes from the parent builder's state, which the
         * overrides above fill in.
         */
        override fun build(): MojioClientNew {
            return MojioClientNew(
                client = client,
                environment = brandedMojioEnvironment,
                gson = gson,
                base64Decoder = base64Decoder,
                authenticator = authenticator,
                interceptor = interceptor,
                requestExecutor = requestExecutor,
                callbackExecutor = callbackExecutor,
                logging = logging,
                timeout = timeout,
                acceptedTenants = acceptedTenants,
                userAgent = userAgent,
                deviceIdProvider = deviceIdProvider
            )
        }
    }

    override fun initAuthenticatedApis(retrofitBuilder: Retrofit.Builder?) {
        // Runs first, so the parent's APIs are set up before baseUrl below changes the shared,
        // mutable Retrofit builder.
        super.initAuthenticatedApis(retrofitBuilder)
        // This cast holds for instances made by Builder.build(), which always passes a
        // BrandedMojioEnvironment.
        val brandedEnvironment = environment as BrandedMojioEnvironment
        timelineApi = retrofitBuilder
            ?.baseUrl(environment.xMojioApiUrl(brandedEnvironment.context))
            ?.build()
            ?.create(TimelineApi::class.java)
    }

    /**
     * Declaring a non-null return type makes Kotlin check the parent's result. A null
     * authenticator throws NullPointerException here instead of being passed on.
     */
    override fun getAuthenticator(): Authenticator = super.getAuthenticator()
}
