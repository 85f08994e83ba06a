package io.moj.mobile.android.motion.ui.features.vehicles.glovebox

import android.net.Uri
import io.moj.motion.base.core.model.enums.DocumentCategory

/**
 * Implemented by the activity hosting the glovebox screens; the document list asks it to open a
 * document or to start a new one.
 */
interface GloveBoxNavigation {

    fun onShowDocumentDisplayScreen(
        assetId: String,
        assetName: String,
        documentId: String,
        category: DocumentCategory
    )

    /**
     * [imageUri] is the photo of the new document, or null when it is added without one.
     */
    fun onShowDocumentCreateScreen(imageUri: Uri?, assetId: String, category: DocumentCategory)
}
