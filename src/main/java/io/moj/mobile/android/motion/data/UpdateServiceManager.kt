/*
 * Each of the two Binding objects is itself the ServiceConnection for one update service and keeps
 * the connected service in a GenericServiceConnection. The manager records attached activities in
 * a weak map so attachAll skips repeats. Each Binding also queues, per activity, the attach
 * arguments asked before connection, and replays them once the service connects. Calls to start
 * and stop should come in pairs; bind and unbind act only when the bound flag changes.
 */
package io.moj.mobile.android.motion.data

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import io.moj.mobile.android.motion.App
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.service.shared.GenericServiceConnection
import io.moj.mobile.android.motion.service.update.MojioUpdateService
import io.moj.mobile.android.motion.service.update.UpdateServiceInterface
import io.moj.mobile.android.motion.service.update.VehicleUpdateService
import java.util.WeakHashMap

/**
 * Binds the vehicle and mojio update services while the app is in the foreground (start/stop) and
 * attaches the visible activities to them, so that their data is kept fresh by polling or the
 * websocket. An attach asked for before a service is connected is kept and done on connection.
 */
class UpdateServiceManager(private val app: App) {

    private val vehicles = Binding(VehicleUpdateService::class.java)
    private val mojios = Binding(MojioUpdateService::class.java)
    /**
     * Weak keys let a destroyed activity that never reached detachAll drop out instead of being
     * kept alive here.
     */
    private val attached = WeakHashMap<Activity, Boolean>()

    fun start() {
        vehicles.bind()
        mojios.bind()
    }

    fun stop() {
        vehicles.unbind()
        mojios.unbind()
    }

    fun restart() {
        // A service that is not yet connected is skipped, so a restart before connection does
        // nothing.
        vehicles.service?.restart()
        mojios.service?.restart()
    }

    /** Attaches the activity to both services, once per activity unless forced. */
    fun attachAll(activity: Activity, force: Boolean = false) {
        if (!force && attached.containsKey(activity)) {
            return
        }
        val periodMs = app.resources.getInteger(R.integer.update_service_polling_period_ms)
        attachVehicleListener(activity, periodMs, true)
        attachMojioListener(activity, periodMs, true)
    }

    fun detachAll(activity: Activity) {
        attached.remove(activity)
        vehicles.detach(activity)
        mojios.detach(activity)
    }

    fun attachVehicleListener(activity: Activity, writingFrequencyMs: Int, updateNow: Boolean) {
        // The activity is recorded even when the attach is only queued, so attachAll treats a
        // queued attach as done.
        attached[activity] = true
        vehicles.attach(activity, writingFrequencyMs, updateNow)
    }

    fun attachMojioListener(activity: Activity, writingFrequencyMs: Int, updateNow: Boolean) {
        attached[activity] = true
        mojios.attach(activity, writingFrequencyMs, updateNow)
    }

    private inner class Binding<T : UpdateServiceInterface>(private val serviceClass: Class<T>) :
        ServiceConnection {

        private val connection = GenericServiceConnection<T>(serviceClass.simpleName)
        private val pending = WeakHashMap<Activity, Pair<Int, Boolean>>()
        private var bound = false

        val service: T?
            get() = connection.service

        fun bind() {
            if (!bound) {
                // When bindService returns false, bound stays false, so the next start tries again
                // and unbind never calls unbindService for a connection that was never made.
                bound = app.bindService(Intent(app, serviceClass), this, Context.BIND_AUTO_CREATE)
            }
        }

        fun unbind() {
            if (bound) {
                app.unbindService(this)
                // unbindService does not deliver onServiceDisconnected, so it is called here to
                // clear the held service; without it, service would stay non-null after stop.
                onServiceDisconnected(ComponentName(app, serviceClass))
                bound = false
            }
        }

        fun attach(activity: Activity, writingFrequencyMs: Int, updateNow: Boolean) {
            val service = service
            if (service == null) {
                // Only the latest arguments are kept for each activity; a second attach before
                // connection replaces the first.
                pending[activity] = writingFrequencyMs to updateNow
            } else {
                service.attach(activity, writingFrequencyMs, updateNow)
            }
        }

        fun detach(activity: Activity) {
            pending.remove(activity)
            service?.detach(activity)
        }

        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // A host that hands no binder has not started the service: nothing is connected.
            if (name == null || binder == null) return
            connection.onServiceConnected(name, binder)
            // The queue is copied and cleared before the replay, so the loop never iterates a map
            // that attach may write to.
            val waiting = HashMap(pending)
            pending.clear()
            for ((activity, args) in waiting) {
                attach(activity, args.first, args.second)
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            name?.let { connection.onServiceDisconnected(it) }
        }
    }
}
