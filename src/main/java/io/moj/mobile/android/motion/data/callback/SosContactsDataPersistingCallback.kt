/*
 * Converts a fetched SosContact array into a DataResponse for DataCallback; both constructors pass
 * true as the base flag, and only one takes a wrapped callback.
 */
package io.moj.mobile.android.motion.data.callback

import io.moj.java.sdk.model.response.DataResponse
import io.moj.mobile.android.motion.App
import io.moj.motion.data.model.sos.SosContact

class SosContactsDataPersistingCallback : DataCallback<Array<SosContact>, DataResponse<SosContact>> {
    constructor(app: App) : super(app, null, true)
    constructor(app: App, wrapped: LoggingCallback<Array<SosContact>>) : super(app, wrapped, true)

    override fun onTransform(data: Array<SosContact>?): DataResponse<SosContact> =
            DataResponse<SosContact>().apply {
                // A null array becomes an empty list, so data is never null.
                this.data = data?.let { listOf(*it) } ?: ArrayList()
            }
}
