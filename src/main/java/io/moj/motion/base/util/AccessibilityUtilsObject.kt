package io.moj.motion.base.util

/**
 * Content descriptions read by screen readers.
 */
object AccessibilityUtils {

    /**
     * Joins the non-empty texts into one description, separated by a comma and a space so that a
     * screen reader pauses between them (for example "Sound, Off").
     */
    fun processStringsForContentDescription(vararg strings: String?): String {
        return strings.filterNot { it.isNullOrEmpty() }.joinToString(", ")
    }
}
