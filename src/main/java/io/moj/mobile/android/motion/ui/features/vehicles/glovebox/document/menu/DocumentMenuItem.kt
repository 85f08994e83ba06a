package io.moj.mobile.android.motion.ui.features.vehicles.glovebox.document.menu

import io.moj.mobile.android.motion.ui.features.vehicles.glovebox.document.DocumentMenuItemType

/**
 * One row of a document screen. The adapters tell rows apart by subclass: a photo, a date, an
 * entered text, or a text given by a string resource.
 */
sealed class DocumentMenuItem(
    open val type: DocumentMenuItemType,
    /**
     * The entered value; null when nothing was entered.
     */
    open var text: String?
)
