/*
 * Runs each tire-scan repository call inside a try, so a screen gets a value either way: Success
 * wraps the repository's result, and any thrown Exception is passed through mapNetworkError into
 * an Error.
 */
package io.moj.mobile.android.motion.data.interactor.vehicles

import io.moj.java.sdk.model.response.DataResponse
import io.moj.mobile.android.motion.data.repository.vehicles.TireRepository
import io.moj.mobile.module.utility.android.arch.state.BaseResult
import io.moj.mobile.module.utility.android.extension.mapNetworkError
import io.moj.motion.base.core.model.vehicles.TireScanStatus
import io.moj.motion.data.model.vehicles.TireScan
import io.moj.motion.ui.features.vehicles.tires.TireLocation
import okhttp3.MultipartBody

/**
 * [TireScanInteractor] over the [TireRepository]: every failure becomes a [BaseResult.Error].
 */
class TireScanDefaultInteractor(private val tireRepository: TireRepository) : TireScanInteractor {

    override suspend fun processTirePhoto(
        vehicleId: String,
        tireLocation: TireLocation,
        data: MultipartBody.Part
    ): BaseResult<TireScanStatus> = try {
        // The screen's TireLocation goes to the repository as tireLocation.getType(), not as the
        // enum itself.
        BaseResult.Success(tireRepository.processTirePhoto(vehicleId, tireLocation.getType(), data))
    } catch (e: Exception) {
        BaseResult.Error(e.mapNetworkError())
    }

    override suspend fun deleteTireScan(tireScanId: String): BaseResult<Unit> = try {
        // Success carries Unit, so callers only learn whether the delete threw.
        BaseResult.Success(tireRepository.deleteTireScan(tireScanId))
    } catch (e: Exception) {
        BaseResult.Error(e.mapNetworkError())
    }

    /**
     * documentType and the nullable tireLocation go to the repository unchanged; the history is
     * not filtered here.
     */
    override suspend fun getTireScanHistory(
        vehicleId: String,
        documentType: String,
        tireLocation: String?
    ): BaseResult<DataResponse<TireScan>> = try {
        BaseResult.Success(tireRepository.getTireScanHistory(vehicleId, documentType, tireLocation))
    } catch (e: Exception) {
        BaseResult.Error(e.mapNetworkError())
    }
}
