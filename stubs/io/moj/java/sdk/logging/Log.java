// Stand-in for the SDK's logging.Log (the SDK is not available): only what the app calls.
package io.moj.java.sdk.logging;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Static logger with a tag per message. Messages go to every Logger added with
 * {@link #append(Logger)}; while none is added they go to java.util.logging (logger named after
 * the tag). Levels: e = SEVERE, w = WARNING, i = INFO, d = FINE, v = FINER.
 */
public final class Log {

    /** Receives every message logged through Log. */
    public interface Logger {
        void log(Level level, String tag, String msg, Throwable tr);
    }

    private static final List<Logger> LOGGERS = new CopyOnWriteArrayList<>();

    private Log() {
    }

    /** Adds a logger; a logger already added is not added twice. */
    public static void append(Logger logger) {
        if (logger != null && !LOGGERS.contains(logger)) {
            LOGGERS.add(logger);
        }
    }

    public static void v(String tag, String msg) {
        log(Level.FINER, tag, msg, null);
    }

    public static void d(String tag, String msg) {
        log(Level.FINE, tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable tr) {
        log(Level.FINE, tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        log(Level.INFO, tag, msg, null);
    }

    public static void w(String tag, String msg) {
        log(Level.WARNING, tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable tr) {
        log(Level.WARNING, tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        log(Level.SEVERE, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        log(Level.SEVERE, tag, msg, tr);
    }

    private static void log(Level level, String tag, String msg, Throwable tr) {
        String safeTag = tag == null ? "Log" : tag;
        String safeMsg = msg == null ? "null" : msg;
        if (LOGGERS.isEmpty()) {
            java.util.logging.Logger fallback = java.util.logging.Logger.getLogger(safeTag);
            if (fallback.isLoggable(level)) {
                LogRecord record = new LogRecord(level, safeMsg);
                record.setLoggerName(safeTag);
                record.setThrown(tr);
                fallback.log(record);
            }
            return;
        }
        for (Logger logger : LOGGERS) {
            try {
                logger.log(level, safeTag, safeMsg, tr);
            } catch (RuntimeException ignored) {
                // one failing logger must not stop the others or the caller
            }
        }
    }
}
