package io.moj.mobile.module.utility.android.extension

/**
 * Same value as TAG. Kept in its own file because both compile to getTAG(Object).
 */
fun Any.getTAG(): String = TAG

@JvmName("getTAGOf")
fun getTAG(any: Any): String = any.TAG
