/*
 * Implements TireRepository over two APIs: tire photos go to ImageApi to be read, while scan
 * deletion and scan history go through SFApi. Each call suspends until it completes, and its
 * EmptyCallback is tagged with the class name and the operation name.
 */
package io.moj.mobile.android.motion.data.repository.vehicles

import io.moj.java.sdk.model.response.DataResponse
import io.moj.mobile.android.motion.App
import io.moj.mobile.android.motion.data.callback.EmptyCallback
import io.moj.mobile.android.motion.util.extension.await
import io.moj.mobile.android.motion.util.extension.awaitEmpty
import io.moj.motion.base.core.model.vehicles.TireScanStatus
import io.moj.motion.data.api.ImageApi
import io.moj.motion.data.api.SFApi
import io.moj.motion.data.model.vehicles.TireScan
import okhttp3.MultipartBody

class TireDefaultRepository(
    private val app: App,
    private val imageApi: ImageApi,
    private val sfApi: SFApi
) : TireRepository {

    override suspend fun processTirePhoto(vehicleId: String, tireLocation: String, data: MultipartBody.Part): TireScanStatus =
        imageApi.processTirePhoto(vehicleId, tireLocation, data)
            .await(callback = EmptyCallback(app, javaClass.simpleName, "ProcessTirePhoto"))

    override suspend fun deleteTireScan(tireScanId: String) {
        // A tire scan is deleted through SFApi's document deletion, with the scan id passed as the
        // document id. The response body type is Void, so awaitEmpty is used here instead of
        // await.
        sfApi.deleteDocument(tireScanId)
            .awaitEmpty<Void, Any>(callback = EmptyCallback(app, javaClass.simpleName, "DeleteTireScan"))
    }

    override suspend fun getTireScanHistory(vehicleId: String, documentType: String, tireLocation: String?): DataResponse<TireScan> =
        sfApi.getTireScans(vehicleId, documentType, tireLocation)
            .await(callback = EmptyCallback(app, javaClass.simpleName, "GetTireScanHistory"))
}
