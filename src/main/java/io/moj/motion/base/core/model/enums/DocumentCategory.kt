/*
 * Extensions over DocumentCategory build a tree from each value's parent link and list enabled
 * roots or children. isEnabled ignores its context and turns off ROADSIDE_ASSISTANCE only.
 */
package io.moj.motion.base.core.model.enums

import android.content.Context

val DocumentCategory.hasSubcategories: Boolean
    get() = DocumentCategory.values().any { it.parent == this }

val DocumentCategory.isRoot: Boolean
    get() = parent == null

fun DocumentCategory.root(): DocumentCategory {
    var current = this
    // Walks up parent links one step at a time and returns the first value with no parent, so a
    // root returns itself.
    while (!current.isRoot) {
        current = current.parent!!
    }
    return current
}

fun DocumentCategory.isEnabled(context: Context) = when (this) {
    DocumentCategory.ROADSIDE_ASSISTANCE -> false
    else -> true
}

fun DocumentCategory.Companion.enabledCategories(context: Context): List<DocumentCategory> =
    DocumentCategory.values()
        .asSequence()
        .filter { it.isRoot }
        .filter { it.isEnabled(context) }
        .toList()

fun DocumentCategory.enabledSubcategories(context: Context): List<DocumentCategory> =
    DocumentCategory.values()
        .asSequence()
        .filter { it.parent == this }
        .filter { it.isEnabled(context) }
        .toList()
