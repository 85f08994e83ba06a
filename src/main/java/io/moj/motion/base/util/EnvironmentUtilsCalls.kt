package io.moj.motion.base.util

import android.content.Context
import io.moj.java.sdk.Environment

/*
 * The URL builders of EnvironmentUtils.kt in the call form the image screens use: the environment
 * passed as the first argument.
 */

fun imagesRetrievalApiUrl(environment: Environment, imageId: String, context: Context): String =
    environment.imagesRetrievalApiUrl(imageId, context)
