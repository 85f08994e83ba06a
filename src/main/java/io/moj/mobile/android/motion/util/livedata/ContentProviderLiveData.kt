package io.moj.mobile.android.motion.util.livedata

import android.content.ContentResolver
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import androidx.lifecycle.MutableLiveData
import io.moj.java.sdk.logging.Log
import io.moj.mobile.android.motion.data.util.ContentUri
import io.moj.mobile.module.utility.android.extension.getTAG
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import nl.qbusict.cupboard.ProviderCompartment

/**
 * Custom [MutableLiveData] implementation that will watch the given [Uri]s for changes. Once a
 * change is detected, the value for this LiveData will be reloaded.
 *
 * @param contentResolver the content resolver to be used for watching the content changes
 * @param uris the [Uri]s that should be watched for changes
 */
abstract class ContentProviderLiveData<T> constructor(
        protected val contentResolver: ContentResolver,
        vararg uris: Uri
) : MutableLiveData<T>() {

    /**
     * Duplicate URIs collapse, so each one is registered only once.
     */
    private val uris = setOf(*uris)
    lateinit var observer: ContentObserver

    /**
     * Override value for how long to throttle between content changes for this content provider.
     * The use case for this is if 100+ rows are deleted, it may be tedious for this ContentObserver
     * to load all changes (a tiny insert for example would be delayed). Alternatively, if there are
     * many changes this delay may help to drop some frequency. Set to 0 if an update should be
     * immediately detected and posted.
     */
    protected open val throttleMs = 500L

    /**
     * Abstract value that defines what is being observed in the content provider
     */
    abstract val contentProviderValue: T?

    override fun onActive() {
        if (value == null) {
            postValue(contentProviderValue)
        }

        // A single thread is shared by every instance. It is started on the first activation and
        // never stopped here.
        if (!HANDLER_THREAD.isAlive) { HANDLER_THREAD.start() }

        // Each activation registers a new observer for all URIs, and onInactive unregisters it.
        val observer = Observer(HANDLER_THREAD.looper, getTAG())
        uris.forEach {
            // true also reports changes on descendant URIs.
            contentResolver.registerContentObserver(it, true, observer)
        }
        this.observer = observer
    }

    override fun onInactive() {
        // This relies on onActive having run first; otherwise the lateinit observer throws.
        contentResolver.unregisterContentObserver(observer)
    }

    /**
     * onChanged used by the Handler for throttling this onChanged event
     */
    fun onChanged() {
        // postValue allows this to be called from the handler thread; delivery happens on the main
        // thread.
        postValue(contentProviderValue)
    }

    private inner class Observer(
            looper: Looper,
            private val logTag: String
    ) : ContentObserver(null) {
        private val lock = AtomicBoolean(false)
        private val handler = ThrottleHandler(looper, lock, this@ContentProviderLiveData)

        override fun onChange(selfChange: Boolean) {
            onChange(selfChange, null)
        }

        override fun onChange(selfChange: Boolean, uri: Uri?) {
            //only perform change on a single Runnable at a time
            if (lock.compareAndSet(false, true)) {
                Log.v(logTag, "Detected change on $uri, reloading after ${throttleMs} ms delay...")

                if (throttleMs > 0) {
                    // Changes that arrive while the lock is held are dropped, and the one delayed
                    // reload picks them all up. For example, 100 deletes within 500 ms cause one
                    // reload.
                    handler.sendEmptyMessageDelayed(WHAT_UPDATE, throttleMs)
                } else {
                    // With a zero throttle the reload runs right away on the notifying thread, not
                    // on the handler thread.
                    handler.handleMessage(Message())
                }
            }
        }
    }

    /**
     * Simple custom Handler that exposes a handleMessage method
     */
    private class ThrottleHandler(
            looper: Looper,
            private val lock: AtomicBoolean,
            contentProviderLiveData: ContentProviderLiveData<*>
    ) : Handler(looper) {

        /**
         * The weak reference lets a pending message avoid keeping the LiveData alive. If it has
         * been collected, the message does nothing.
         */
        private val liveDataRef = WeakReference<ContentProviderLiveData<*>>(contentProviderLiveData)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // The lock is released before the reload, so a change made during the query schedules
            // another reload instead of being lost.
            lock.set(false)

            Log.v(getTAG(), "Invoking \n.onContentChanged()...")
            liveDataRef.get()?.onChanged()
        }
    }

    companion object {
        private const val WHAT_UPDATE: Int = 0

        private val HANDLER_THREAD = HandlerThread(getTAG(), Thread.NORM_PRIORITY)

        /**
         * Static factory method for convenience creation of a ContentProviderLiveData for entities.
         *
         * @param contentResolver the content resolver being observed
         * @param provider a provider to notify for changes
         * @param modelClass the model class for the desired entity
         * @param selection the selection criteria to apply when filtering rows
         * @param selectionArgs You may include ?s in selection, which will be replaced by the values
         * from selectionArgs, in order that they appear in the selection. The values will be bound
         * as Strings
         */
        fun <T> forEntity(
                contentResolver: ContentResolver,
                provider: ProviderCompartment,
                modelClass: Class<T>,
                selection: String?,
                vararg selectionArgs: String
        ): ContentProviderLiveData<T> {

            return object : ContentProviderLiveData<T>(contentResolver, ContentUri.forEntity(modelClass)) {
                override val contentProviderValue: T?
                    get() = provider.query(ContentUri.forEntity(modelClass), modelClass)
                            .withSelection(selection, *selectionArgs)
                            .get()
            }
        }
    }
}
