/*
 * Extension helpers: digit-only string filtering, and single-record lookups by reified type
 * through a content provider compartment, with the id lookup matching the Id column.
 */
package io.moj.mobile.android.motion.extension

import io.moj.mobile.android.motion.data.util.ContentUri
import io.moj.mobile.module.utility.android.io.db.Selection

import nl.qbusict.cupboard.ProviderCompartment

private const val REGEX_NON_DIGITS = "[^\\d]"
/**
 * Removes every non-digit, so "(555) 123-4567" becomes "5551234567".
 */
fun String.filterNonDigits(): String = this.replace(Regex(REGEX_NON_DIGITS), "")

inline fun <reified T> ProviderCompartment.getEntity(selection: String?, vararg selectionArgs: String): T {
    val uri = ContentUri.forEntity(T::class.java)
    return query(uri, T::class.java).withSelection(selection, *selectionArgs).get()
}

inline fun <reified T> ProviderCompartment.getEntityWithId(id: String?): T? {
    return getEntity(Selection.equals("Id"), id ?: "")
}
