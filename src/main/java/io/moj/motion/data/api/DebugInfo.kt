/*
 * Labels an API call from the current stack: frame 3's method names the API, and frame 4's simple
 * class name names the screen.
 */
package io.moj.motion.data.api

data class DebugInfo(val screen: String, val apiName: String)

val DEFAULT_DEBUG_INFO: DebugInfo?
    get() {
        val stackTrace = Thread.currentThread().stackTrace
        /**
         * Shorter stacks give null rather than failing.
         */
        return if (stackTrace.size > 4) {
            val apiName = stackTrace[3].methodName.removeSuffix("\$default")
            val currentScreen = stackTrace[4].className.substringAfterLast(".").removeSuffix("Fragment")
            DebugInfo(currentScreen, apiName)
        } else {
            null
        }
    }
