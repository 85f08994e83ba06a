package io.moj.mobile.android.motion.data.callback

import android.content.Context
import io.moj.motion.base.core.model.AllstateActiveRequestResponse

/**
 * Stores the user's open roadside assistance requests, where the roadside loaders read them, then
 * hands the response on to [wrapped] when there is one.
 */
class AllstateGetActiveRequestListDataPersistingCallback @JvmOverloads constructor(
    context: Context,
    wrapped: LoggingCallback<List<AllstateActiveRequestResponse>>? = null
) : DataCallback<List<AllstateActiveRequestResponse>, List<AllstateActiveRequestResponse>>(context, wrapped) {

    override fun onTransform(data: List<AllstateActiveRequestResponse>): List<AllstateActiveRequestResponse> = data
}
