package io.moj.mobile.module.utility.android.io.db

/**
 * A SQL where clause with "?" placeholders ([statement]) and the values bound to them ([args]),
 * in order. Values are always bound, never written into the statement.
 */
class Selection(val statement: String, val args: Array<out String>) {

    /** Both this selection and [other] must hold. */
    fun and(other: Selection): Selection =
        Selection("($statement) AND (${other.statement})", arrayOf(*args, *other.args))

    /** This selection or [other] must hold. */
    fun or(other: Selection): Selection =
        Selection("($statement) OR (${other.statement})", arrayOf(*args, *other.args))

    companion object {

        /** The clause "column = ?", for a value the caller binds itself. */
        fun equals(column: String): String = "$column = ?"

        /** The column equals [value]; a null value is bound as an empty string. */
        fun equals(column: String, value: String?): Selection =
            Selection(equals(column), arrayOf(value ?: ""))
    }
}
