package io.moj.mobile.android.motion.data.loader

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import androidx.loader.content.AsyncTaskLoader
import io.moj.java.sdk.logging.Log
import io.moj.motion.base.util.LocalTimeUtils
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.HashSet
import java.util.concurrent.atomic.AtomicBoolean
import net.sqlcipher.database.SQLiteException

/**
 * A {@link Loader} that reloads its data whenever one of its registered {@code Uri}s changes and
 * delivers result sets of type {@code D}.
 */
abstract class AbstractLoader<D>(context: Context, vararg uris: Uri) : AsyncTaskLoader<D>(context) {
    companion object {
        private const val WHAT_UPDATE = 0

        private val TAG = AbstractLoader::class.java.simpleName
        /**
         * One handler thread is shared by every loader in the process; it is started lazily by the
         * first loader that registers an observer.
         */
        private val HANDLER_THREAD = HandlerThread(TAG, Thread.NORM_PRIORITY)

        /**
         * Automatic throttling never drops below this floor, however fast loads are.
         */
        private const val MIN_THROTTLE_MS = 200L
        private const val DEFAULT_THROTTLE_MS = 500L
    }

    private val uris = HashSet<Uri>()
    private var data: D? = null
    private var observer: Observer? = null
    private var observerRegistered = false
    private var throttleMs = DEFAULT_THROTTLE_MS
    private var autoThrottle = true

    /* Create a new AbstractLoader with the specified Uris to watch for changes */
    init {
        Collections.addAll(this.uris, *uris)
    }

    override fun deliverResult(data: D) {
        // A reset loader drops late results from a load that was already running.
        if (isReset) {
            return
        }
        // Cached even while stopped, so onStartLoading can redeliver it without reloading.
        this.data = data
        if (isStarted) {
            super.deliverResult(data)
        }
    }

    override fun onLoadInBackground(): D? {
        val context = context
        val startTime = LocalTimeUtils.getCurrentLocalTime(context)

        val data: D?
        try {
            data = super.onLoadInBackground()
        } catch (exception: SQLiteException) {
            Log.v(tag, exception.toString())
            return null
        }

        if (autoThrottle) {
            val time = LocalTimeUtils.getCurrentLocalTime(getContext()) - startTime
            // Running average of the previous throttle and the last load time, floored at
            // MIN_THROTTLE_MS. Example: 500 ms throttle and a 100 ms load give 300; another 100 ms
            // load gives 200, which then stays at the floor.
            throttleMs = Math.max((throttleMs + time) / 2, MIN_THROTTLE_MS)
            Log.v(tag, "Load time was $time ms, updated throttle to ${throttleMs}ms")
        }
        return data
    }

    override fun onStartLoading() {
        // Hand over cached data at once, then reload only if content changed while stopped or
        // nothing is cached yet.
        if (data != null) {
            deliverResult(data!!)
        }
        if (!observerRegistered) {
            registerObserver()
        }

        if (takeContentChanged() || data == null) {
            forceLoad()
        }
    }

    override fun onStopLoading() {
        cancelLoad()
    }

    /**
     * Observers stay registered while stopped so changes are still noted; only reset detaches
     * them.
     */
    override fun onReset() {
        onStopLoading()
        data = null
        unregisterObserver()
    }

    private val tag: String
        get() {
            return this.javaClass.simpleName
        }

    /* Register {@code Uri}s to watch for changes */
    fun register(vararg uris: Uri) {
        Collections.addAll(this.uris, *uris)
        // Observation is live, so new Uris are watched immediately; otherwise they are picked up
        // on the next start.
        if (observerRegistered) {
            registerObserver()
        }
    }

    /* Unregister the given {@code Uri} */
    fun unregister(uri: Uri) {
        // ContentResolver cannot unregister one Uri, so the observer is removed from all of them
        // and the remaining set is registered again.
        if (uris.remove(uri) && observerRegistered) {
            unregisterObserver()
            registerObserver()
        }
    }

    /* Stop watching all registered {@code Uri}s for changes */
    fun unregister() {
        // The Uri set is kept, so the next onStartLoading starts watching again.
        unregisterObserver()
    }

    /**
     * Register a {@code Observer} with this loader, watching all previously
     * registered {@code Uri}s for changes.
     */
    private fun registerObserver() {
        observerRegistered = true

        if (!HANDLER_THREAD.isAlive) {
            HANDLER_THREAD.start()
        }

        if (observer == null) {
            observer = Observer(HANDLER_THREAD.looper, javaClass.simpleName)
        }

        for (uri in uris) {
            context.contentResolver.registerContentObserver(uri, true, observer!!)
        }
    }

    /**
     * Unregisters the {@code Observer} with this loader from all changes
     * associated with the previously registered {@code Uri}s.
     */
    private fun unregisterObserver() {
        observerRegistered = false

        if (observer == null) {
            return
        }
        context.contentResolver.unregisterContentObserver(observer!!)
        observer = null
    }

    /**
     * Specify the time in milliseconds after an update notification is received
     * to delay reloads to.  So if a change has occurred in the dataset, the loader
     * will wait the specified amount of time before asking for an update.
     */
    override fun setUpdateThrottle(delayMs: Long) {
        this.throttleMs = delayMs
    }

    /**
     * Enable/disable the throttle length updating mechanism that adjusts the throttle length based
     * on measured load times.
     * Default: true
     */
    fun setAutomaticThrottle(enabled: Boolean) {
        this.autoThrottle = enabled
    }

    private inner class Observer constructor(
            looper: Looper, private val logTag: String) : ContentObserver(null) {
        private val lock = AtomicBoolean(false)

        private val handler = ThrottleHandler(looper, lock, this@AbstractLoader)

        override fun onChange(selfChange: Boolean) {
            onChange(selfChange, null)
        }

        override fun onChange(selfChange: Boolean, uri: Uri?) {
            // Coalesces a burst of changes into one delayed reload; further changes are ignored
            // until the pending message runs.
            if (lock.compareAndSet(false, true)) {
                Log.v(logTag, "Detected change on $uri, reloading after $throttleMs ms delay...")
                handler.sendEmptyMessageDelayed(WHAT_UPDATE, throttleMs)
            }
        }
    }

    private class ThrottleHandler constructor(looper: Looper, private val lock: AtomicBoolean, loader: AbstractLoader<*>) : Handler(looper) {

        /**
         * The pending message reaches the loader only through this weak reference, so it does not
         * keep the loader reachable.
         */
        private val loaderRef = WeakReference<AbstractLoader<*>>(loader)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Cleared before reloading, so a change arriving during the reload schedules another
            // one.
            lock.set(false)
            val loader = loaderRef.get()
            if (loader != null) {
                Log.v(loader.tag, "Invoking ${loader.javaClass.simpleName}.onContentChanged()...")
                Handler(Looper.getMainLooper()).post { loader.onContentChanged() }
            }
        }
    }
}
