/*
 * A null collection counts as empty.
 */
package io.moj.mobile.module.utility.android.extension

fun Collection<*>?.isNullOrEmpty(): Boolean = this == null || isEmpty()

/**
 * Renamed: the extension compiles to the same JVM signature.
 */
@JvmName("isNullOrEmptyOf")
fun isNullOrEmpty(collection: Collection<*>?): Boolean = collection.isNullOrEmpty()
