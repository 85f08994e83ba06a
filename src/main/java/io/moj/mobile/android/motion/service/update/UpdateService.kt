package io.moj.mobile.android.motion.service.update

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import io.moj.mobile.android.motion.App
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.service.shared.GenericBinder
import io.moj.mobile.android.motion.service.shared.NetworkErrorListener
import java.lang.ref.WeakReference

/**
 * Bound service that polls through pollAll() while an activity is attached, and stops itself a set
 * delay after the last client unbinds.
 */
internal abstract class UpdateService : Service(), UpdateServiceInterface {

    lateinit var app: App
    private var handler: Handler? = null
    private var syncRunnable: SyncRunnable? = null
    private var delayedStopServiceRunnable: DelayedStopServiceRunnable? = null
    private var listeners: MutableSet<NetworkErrorListener>? = null
    private val binder = GenericBinder(this)

    override fun attach(activity: Activity, writingFrequencyMs: Int, updateNow: Boolean) {
        // Detaching first removes any sync callback already posted, so attaching the same activity
        // again never leaves two polling loops running.
        detach(activity)

        syncRunnable?.let { onWriteRunnable ->
            onWriteRunnable.setWritingFrequencyMs(writingFrequencyMs)
            // The first scheduled poll comes one full period after attach; updateNow covers the
            // immediate one.
            handler!!.postDelayed(onWriteRunnable, writingFrequencyMs.toLong())
        }

        if (updateNow) {
            pollAll()
        }

        if (activity is NetworkErrorListener) {
            listeners!!.add(activity)
        }
    }

    override fun detach(activity: Activity) {
        syncRunnable?.let { onWriteRunnable ->
            handler!!.removeCallbacks(onWriteRunnable)
        }

        if (activity is NetworkErrorListener) {
            listeners!!.remove(activity)
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        return binder
    }

    override fun onRebind(intent: Intent) {
        // We re-bound to the service so remove any request to unbind the service that may have
        // been added
        if (delayedStopServiceRunnable != null) {
            handler!!.removeCallbacks(delayedStopServiceRunnable!!)
        }
    }

    override fun onUnbind(intent: Intent): Boolean {
        // If we receive an unbind request it means that no Context currently uses this service,
        // so terminate it after a certain delay
        if (delayedStopServiceRunnable != null) {
            handler!!.postDelayed(delayedStopServiceRunnable!!,
                          resources.getInteger(
                                  R.integer.update_service_keep_alive_in_background_ms).toLong())
        }

        return true
    }

    override fun onCreate() {
        super.onCreate()

        app = applicationContext as App
        // Main looper: scheduled polls, the delayed stop and listener callbacks all run on the
        // main thread.
        handler = Handler(Looper.getMainLooper())
        // attach sets the real period before this runnable is first posted, because it is only
        // ever posted from attach and from its own run.
        syncRunnable = SyncRunnable(this, Integer.MAX_VALUE)
        delayedStopServiceRunnable = DelayedStopServiceRunnable(
            this)
        listeners = HashSet()
    }

    override fun onDestroy() {
        super.onDestroy()

        if (syncRunnable != null) {
            handler!!.removeCallbacks(syncRunnable!!)
        }
        handler = null
        listeners!!.clear()
    }

    internal fun notifyListeners(responseCode: Int?) {
        for (listener in listeners!!) {
            listener.onUpdateError(responseCode)
        }
    }

    /**
     * If the system kills the service, it is not recreated; clients must bind again.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        // Don't recreate the service if it gets killed
        return Service.START_NOT_STICKY
    }

    abstract fun pollAll()

    /**
     * Runnable that polls all data periodically.
     */
    private class SyncRunnable(parent: UpdateService, private var writingFrequencyMs: Int) :
        Runnable {

        // Held weakly so a pending callback does not keep a destroyed service in memory; once it
        // is collected, the loop ends.
        private val parentRef: WeakReference<UpdateService>

        init {
            this.parentRef = WeakReference(parent)
        }

        internal fun setWritingFrequencyMs(writingFrequencyMs: Int) {
            this.writingFrequencyMs = writingFrequencyMs
        }

        override fun run() {
            val parent = this.parentRef.get()
            if (parent != null) {
                parent!!.pollAll()
                // Reschedules itself, so polling continues until detach or onDestroy removes it
                // from the handler.
                parent!!.handler!!.postDelayed(this, writingFrequencyMs.toLong())
            }
        }
    }

    /**
     * Runnable that stops the Service. A delayed action used when current Service is unbound and
     * should stop itself after a certain amount of time if it's not bound again in the meantime.
     */
    private class DelayedStopServiceRunnable(parent: UpdateService) : Runnable {

        private val parentRef: WeakReference<UpdateService>

        init {
            this.parentRef = WeakReference(parent)
        }

        override fun run() {
            val parent = this.parentRef.get()
            if (parent != null) {
                parent!!.stopSelf()
            }
        }
    }

}
