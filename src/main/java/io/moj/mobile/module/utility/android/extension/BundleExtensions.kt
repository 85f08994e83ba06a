package io.moj.mobile.module.utility.android.extension

import android.os.Bundle

/**
 * Reads on a possibly null Bundle. A missing Bundle, key or value gives the default (an empty
 * list for stringArrayList).
 */
fun Bundle?.string(key: String, default: String = ""): String = this?.getString(key) ?: default

fun Bundle?.stringArrayList(key: String): ArrayList<String> = this?.getStringArrayList(key) ?: arrayListOf()

fun Bundle?.int(key: String, default: Int = 0): Int = this?.getInt(key, default) ?: default

fun Bundle?.boolean(key: String, default: Boolean = false): Boolean = this?.getBoolean(key, default) ?: default
