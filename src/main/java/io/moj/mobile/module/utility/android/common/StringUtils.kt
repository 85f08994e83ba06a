package io.moj.mobile.module.utility.android.common

import java.util.Locale

/**
 * Utilities for managing Strings.
 */
object StringUtils {
    private const val QUOTE = "\""
    private const val NULL = "null"

    /**
     * Surrounds a String in double quotes.  No-op if null or already quoted.
     *
     * @param text Text to quote
     * @return String s surrounded by quotes
     */
    fun quote(text: String?): String? {
        var result = text
        if (result != null && !isQuoted(result)) {
            result = QUOTE + result + QUOTE
        }
        return result
    }

    /**
     * Removes double quotes from a String.  No-op if not quoted.
     *
     * @param text Text to remove double quotes from
     * @return String with quotes removed
     */
    fun unquote(text: String): String {
        var result = text
        if (isQuoted(result) && result.length > 1) {
            // Removes exactly one quote from each end; quotes inside the text stay.
            result = result.substring(1, result.length - 1)
        }
        return result
    }

    /**
     * Tells whether or not a String is surrounded by double quotes.
     *
     * @param text Text to check
     * @return true if s is quoted, false otherwise
     */
    fun isQuoted(text: String?): Boolean {
        return if (text == null) {
            false
        } else text.startsWith(QUOTE) && text.endsWith(QUOTE)
    }

    /**
     * A null safe case insensitive String comparator
     */
    fun compare(s1: String?, s2: String?): Int {
        var result = 0
        // Nulls sort after every non-null string, and two nulls compare equal.
        if (s1 == null && s2 == null) {
            result = 0
        } else if (s1 == null) {
            return 1
        } else if (s2 == null) {
            return -1
        } else {
            // Case is ignored character by character, so "abc" and "ABC" compare as 0.
            result = s1.compareTo(s2, true)
        }
        return result
    }

    /**
     * Capitalizes the first letter of each word and lowercases the rest.
     */
    fun toTitleCase(str: String?): String? {
        if (str == null) return null
        // Starts as if after whitespace, so leading whitespace is skipped and the first letter is
        // title-cased. Example: "hELLO wORLD" becomes "Hello World".
        var space = true
        val builder = StringBuilder(str)
        val len = builder.length

        for(i in 0 until len){
            val c = builder[i]
            if(space == true){
                //first character
                if(Character.isWhitespace(c)){
                    continue
                } else {
                    // Title case differs from upper case for a few digraph characters.
                    builder.setCharAt(i, Character.toTitleCase(c))
                    space = false
                }
            } else {
                //just make lowercase
                if(Character.isWhitespace(c)) {
                    space = true
                } else {
                    builder.setCharAt(i, Character.toLowerCase(c))
                }
            }
        }
        return builder.toString()
    }

    /**
     * Unify handling string as "null". (e.g. street == "null")
     */
    fun isStringNullOrEmpty(str: String?): Boolean {
        if (str.isNullOrEmpty()) return true
        // The literal word "null" in any case, with surrounding whitespace, counts as empty.
        // Whitespace-only text is not empty here: "   " trims to "" and returns false.
        val s = str!!.trim().toLowerCase(Locale.getDefault())
        return s == NULL
    }
}
