package io.moj.mobile.android.motion.logging

import io.moj.java.sdk.logging.Log

import java.util.LinkedList
import java.util.logging.Level

/**
 * Logger added to the SDK's Log when Crashlytics collection is enabled. It keeps the most recent
 * messages, so that they can go with a crash report as the log leading up to the crash.
 */
class CrashlyticsLogger : Log.Logger {

    private val lines = LinkedList<String>()

    override fun log(level: Level, tag: String, msg: String, tr: Throwable?) {
        val line = StringBuilder()
            .append(level.name).append('/').append(tag).append(": ").append(msg)
        if (tr != null) {
            line.append('\n').append(android.util.Log.getStackTraceString(tr))
        }
        synchronized(lines) {
            lines.add(line.toString())
            // Only the most recent messages are kept
            if (lines.size > MAX_LINES) {
                lines.removeFirst()
            }
        }
    }

    companion object {
        private const val MAX_LINES = 100
    }
}
