/*
 * A phone-number text item with no members of its own; its class alone gives it a phone input row.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.glovebox.document.menu

import io.moj.mobile.android.motion.ui.features.vehicles.glovebox.document.DocumentMenuItemType

class DocumentPhoneMenuItem(type: DocumentMenuItemType, text: String?,
        formatPatternRes: Int? = null, additionalArgs: Array<Any>? = null)
    : DocumentTextMenuItem(type, text, formatPatternRes, additionalArgs)
