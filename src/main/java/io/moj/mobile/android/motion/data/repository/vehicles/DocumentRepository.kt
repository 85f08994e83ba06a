package io.moj.mobile.android.motion.data.repository.vehicles

import android.net.Uri
import io.moj.motion.data.model.glovebox.Document

/**
 * The glovebox documents of the user's vehicles on the server.
 */
interface DocumentRepository {

    suspend fun getDocument(documentId: String): Document

    /** Creates the document of the vehicle [assetId], with the photo at [imageUri] when given. */
    suspend fun createDocument(assetId: String, document: Document, imageUri: Uri?): Document

    suspend fun updateDocument(documentId: String, document: Document): Document
}
