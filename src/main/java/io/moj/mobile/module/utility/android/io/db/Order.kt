package io.moj.mobile.module.utility.android.io.db

/**
 * Sort clauses for queries, e.g. "EndTimestamp DESC".
 */
object Order {

    fun ascending(column: String): String = "$column ASC"

    fun descending(column: String): String = "$column DESC"
}
