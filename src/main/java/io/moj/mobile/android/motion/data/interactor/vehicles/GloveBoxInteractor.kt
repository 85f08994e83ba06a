package io.moj.mobile.android.motion.data.interactor.vehicles

import android.net.Uri
import io.moj.mobile.android.motion.data.repository.vehicles.DocumentRepository
import io.moj.mobile.android.motion.data.repository.vehicles.VehicleRepository
import io.moj.mobile.module.utility.android.arch.state.BaseResult
import io.moj.mobile.module.utility.android.extension.mapNetworkError
import io.moj.motion.base.core.model.vehicles.VehiclesStorage
import io.moj.motion.data.model.glovebox.Document

/**
 * The glovebox (the vehicle's documents) screens: the documents and the vehicle's picture. Every
 * failure becomes a [BaseResult.Error].
 */
class GloveBoxInteractor(
    private val vehicleRepository: VehicleRepository,
    private val documentRepository: DocumentRepository
) {

    /** The picture chosen for the vehicle; Success with null when none is chosen. */
    suspend fun getVehicleImage(vehicleId: String): BaseResult<VehiclesStorage.Vehicle.VehicleImage?> =
        try {
            BaseResult.Success(vehicleRepository.getVehicleImage(vehicleId))
        } catch (e: Exception) {
            BaseResult.Error(e.mapNetworkError())
        }

    suspend fun getDocument(documentId: String): BaseResult<Document?> =
        try {
            BaseResult.Success(documentRepository.getDocument(documentId))
        } catch (e: Exception) {
            BaseResult.Error(e.mapNetworkError())
        }

    /** Creates the document of the vehicle [assetId], with the photo at [imageUri] when given. */
    suspend fun createDocument(assetId: String, document: Document, imageUri: Uri?): BaseResult<Document> =
        try {
            BaseResult.Success(documentRepository.createDocument(assetId, document, imageUri))
        } catch (e: Exception) {
            BaseResult.Error(e.mapNetworkError())
        }

    /** Replaces the fields of the document [documentId]; its photo stays. */
    suspend fun updateDocument(documentId: String, document: Document): BaseResult<Document> =
        try {
            BaseResult.Success(documentRepository.updateDocument(documentId, document))
        } catch (e: Exception) {
            BaseResult.Error(e.mapNetworkError())
        }
}
