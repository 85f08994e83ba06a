package io.moj.mobile.android.motion.data.util

import io.moj.mobile.android.motion.data.MojioClient
import io.moj.motion.base.environment.BrandedMojioEnvironment
import io.moj.motion.base.util.imagesApiUrl
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * Lets Picasso load the images kept on the platform's image server (see imagesRetrievalApiUrl):
 * those downloads get the signed-in user's access token. Picasso also loads images from other
 * hosts (e.g. vehicle pictures of an image catalog); they never get the token.
 */
class PicassoAuthInterceptor(private val mojioClient: MojioClient) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // MojioClient only accepts a BrandedMojioEnvironment.
        val environment = mojioClient.environment as BrandedMojioEnvironment
        return chain.proceed(
            request.signedFor(
                environment.imagesApiUrl(environment.context),
                mojioClient.authenticator
            )
        )
    }
}
