package io.moj.mobile.android.motion.util.extension

import io.moj.mobile.module.utility.android.io.network.NetworkException

/**
 * A call answered with a 2xx status but without the body the caller waits for.
 */
class NoContentNetworkException : NetworkException("The response has no content")
