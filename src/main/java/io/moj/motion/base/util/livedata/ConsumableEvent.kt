package io.moj.motion.base.util.livedata

/**
 * A value sent through LiveData that must be acted on once only (a message, a navigation...),
 * even when the observer is attached again.
 */
open class ConsumableEvent<out T>(val content: T) {

    var hasBeenHandled = false
        private set

    /** The content the first time, then null. */
    fun getContentIfNotHandled(): T? {
        return if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            content
        }
    }

    /** The content, whether handled or not. */
    fun peekContent(): T = content
}
