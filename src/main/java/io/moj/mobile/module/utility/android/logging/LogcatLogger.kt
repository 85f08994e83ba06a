/*
 * Forwards SDK log calls to Logcat, mapping the Java level through LogUtils and appending any
 * throwable's stack trace after a newline.
 */
package io.moj.mobile.module.utility.android.logging

import io.moj.java.sdk.logging.Log
import java.util.logging.Level

class LogcatLogger : Log.Logger {

    override fun log(level: Level, tag: String, msg: String, tr: Throwable?) {
        android.util.Log.println(LogUtils.getAndroidLogLevel(level), tag, msg + (tr?.let { "\n" + android.util.Log.getStackTraceString(it) } ?: ""))
    }
}
