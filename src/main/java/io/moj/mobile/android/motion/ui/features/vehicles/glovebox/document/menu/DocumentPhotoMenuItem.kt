package io.moj.mobile.android.motion.ui.features.vehicles.glovebox.document.menu

import android.net.Uri
import io.moj.mobile.android.motion.ui.features.vehicles.glovebox.document.DocumentMenuItemType

/**
 * The document's photo: a local file just taken, or the stored image. Null when the document has
 * none.
 */
data class DocumentPhotoMenuItem(
    val imageUri: Uri?
) : DocumentMenuItem(DocumentMenuItemType.PHOTO, null)
