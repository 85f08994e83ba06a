/*
 * Holds an optional date for a menu item and passes null text to DocumentMenuItem; equality
 * compares the type and the date.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.glovebox.document.menu

import io.moj.mobile.android.motion.ui.features.vehicles.glovebox.document.DocumentMenuItemType
import java.util.Date

internal data class DocumentDateMenuItem(
    override val type: DocumentMenuItemType,
    val date: Date?
) : DocumentMenuItem(type, null)
