package io.moj.mobile.module.utility.android.logging

import java.util.logging.Level

object LogUtils {

    /**
     * Only these five levels have an Android match; every other Level falls back to ERROR.
     */
    private val LOG_LEVEL_MAP: Map<Level, Int> = mapOf(
        Level.SEVERE to android.util.Log.ERROR,
        Level.WARNING to android.util.Log.WARN,
        Level.INFO to android.util.Log.INFO,
        Level.FINE to android.util.Log.DEBUG,
        Level.FINER to android.util.Log.VERBOSE
    )

    /**
     * Convenience method to convert a Java Log Level to an Android Log Level
     * @param level The [Level] to convert.
     * @return Android Log Level: [android.util.Log.ERROR], [android.util.Log.WARN], [android.util.Log.INFO],
     * [android.util.Log.DEBUG], [android.util.Log.VERBOSE]
     */
    fun getAndroidLogLevel(level: Level): Int =
        LOG_LEVEL_MAP.getOrElse(level) { android.util.Log.ERROR }
}
