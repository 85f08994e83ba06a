package io.moj.mobile.android.motion.ui.features.vehicles.glovebox.document.menu

import androidx.annotation.StringRes
import io.moj.mobile.android.motion.ui.features.vehicles.glovebox.document.DocumentMenuItemType

/**
 * A read-only row whose value is a string resource, such as the receipt type. A null
 * [textResId] shows the placeholder.
 */
class DocumentTextResMenuItem(
    type: DocumentMenuItemType,
    @StringRes val textResId: Int?
) : DocumentMenuItem(type, null)
