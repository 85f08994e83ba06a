package io.moj.mobile.android.motion.ui.features.vehicles.glovebox.document

import androidx.annotation.StringRes
import io.moj.mobile.android.motion.ui.features.vehicles.glovebox.document.menu.DocumentMenuItem

/**
 * Property forms of [getEditPlaceholder] and [isEditable], as the edit screen reads them.
 */
@get:StringRes
internal val DocumentMenuItem.editPlaceholder: Int
    get() = getEditPlaceholder()

internal val DocumentMenuItem.isEditable: Boolean
    get() = isEditable()
