package io.moj.mobile.module.utility.android.extension

/**
 * The simple class name, for log tags. Anonymous classes, which have no simple name, use the full
 * class name.
 */
val Any.TAG: String
    get() = javaClass.simpleName.ifEmpty { javaClass.name }
