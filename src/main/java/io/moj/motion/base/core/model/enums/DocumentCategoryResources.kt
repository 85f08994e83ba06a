package io.moj.motion.base.core.model.enums

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/*
    Function forms of the resource properties in DocumentCategoryPresentation.kt, as the glovebox
    screens call them.
 */

@DrawableRes
fun DocumentCategory.getIconRes(): Int = iconRes

@DrawableRes
@JvmName("iconResOf")
fun getIconRes(category: DocumentCategory): Int = category.iconRes

/**
 * Only the root categories have a description; see [descriptionRes].
 */
@StringRes
fun DocumentCategory.getDescriptionRes(): Int = descriptionRes

@StringRes
fun DocumentCategory.getAccessibilityAddDocumentTitleRes(): Int = accessibilityAddDocumentTitleRes

/**
 * Property form of [root], the top category this one belongs to.
 */
val DocumentCategory.root: DocumentCategory
    get() = root()
