/*
 * Keeps Mojio records synced while activities are attached. A main-looper Handler reruns
 * SyncRunnable at the attached frequency. Each run either has the connected WebSocket listener
 * write the Mojios it buffered, or falls back to a REST poll. A successful poll, when WebSocket
 * use is configured, re-registers a listener seeded with the fresh list. After the last unbind a
 * delayed runnable stops the service unless a rebind cancels it. The nested runnables and callback
 * hold the service through WeakReference and do nothing once it has been collected.
 */
package io.moj.mobile.android.motion.service.update

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.google.gson.Gson
import io.moj.java.sdk.Query
import io.moj.java.sdk.logging.Log
import io.moj.java.sdk.model.Mojio
import io.moj.java.sdk.model.response.DataResponse
import io.moj.java.sdk.model.response.ListResponse
import io.moj.java.sdk.websocket.MojioWebSocketListener
import io.moj.mobile.android.motion.App
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.AsyncWriterTask
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.data.callback.DataPersistingCallback
import io.moj.mobile.android.motion.data.callback.LoggingCallback
import io.moj.mobile.android.motion.service.shared.GenericBinder
import io.moj.mobile.android.motion.service.shared.NetworkErrorListener
import io.moj.motion.base.analytics.Event
import io.moj.motion.base.helper.FlavourManager
import io.moj.motion.base.preferences.Preference
import io.moj.motion.data.extension.saveToDb
import org.koin.android.ext.android.get
import retrofit2.Call
import retrofit2.Response
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

class MojioUpdateService : Service(), UpdateServiceInterface {
    companion object {
        val TAG: String = MojioUpdateService::class.java.simpleName
    }

    /**
     * handler, listeners and the runnables are created in onCreate, so attach, detach and the bind
     * callbacks depend on onCreate having run first.
     */
    private val binder = GenericBinder(this)
    private lateinit var app: App
    /**
     * Read once from a boolean resource; when false, MojiosCallback never opens a WebSocket, so
     * every sync polls over REST.
     */
    private var useWebSocket: Boolean = false
    /**
     * Non-null only between connectAllToWebSocket and disconnectAllWebSocket; sync uses it only
     * while its connected flag is true.
     */
    private var wsListener: MojioWsListener? = null
    private var handler: Handler? = null
    private lateinit var syncRunnable: SyncRunnable
    private lateinit var delayedStopServiceRunnable: DelayedStopServiceRunnable
    private var listeners: MutableSet<NetworkErrorListener>? = null


    override fun attach(activity: Activity, writingFrequencyMs: Int, updateNow: Boolean) {
        // Detaching first removes any pending post of the single shared SyncRunnable, so
        // re-attaching replaces the schedule instead of adding a second loop; attaching at 5000 ms
        // and then at 10000 ms leaves one loop every 10000 ms.
        detach(activity)
        syncRunnable.writingFrequencyMs = writingFrequencyMs
        handler!!.postDelayed(syncRunnable, writingFrequencyMs.toLong())
        if (updateNow) {
            // sync(true) always polls REST, even with a connected WebSocket, because the
            // listener's sync(true) also calls pollAll.
            sync(true)
        }
        if (activity is NetworkErrorListener) {
            listeners!!.add(activity)
        }
    }

    override fun detach(activity: Activity) {
        // The sync runnable is one shared instance, so this stops periodic syncing until the next
        // attach.
        handler!!.removeCallbacks(syncRunnable)
        if (activity is NetworkErrorListener) {
            listeners!!.remove(activity)
        }
    }

    override fun restart() {
        // With wsListener cleared, sync(true) polls, and a successful poll connects a new
        // listener.
        reconnectAllWebSocket()
    }

    override fun onCreate() {
        super.onCreate()
        app = applicationContext as App
        this.useWebSocket = resources.getBoolean(R.bool.update_service_use_websocket)
        handler = Handler(Looper.getMainLooper())
        // Int.MAX_VALUE holds the place until attach sets the real frequency; the runnable is not
        // posted before attach.
        syncRunnable = SyncRunnable(this, Int.MAX_VALUE)
        delayedStopServiceRunnable = DelayedStopServiceRunnable(this)
        listeners = HashSet()
        Log.v(TAG, "Service started")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Nulling handler after this makes MojiosCallback skip reconnecting if a poll answers
        // after destruction.
        disconnectAllWebSocket()
        handler!!.removeCallbacks(syncRunnable)
        this.handler = null
        listeners!!.clear()
        Log.v(TAG, "Service stopped")
    }

    override fun onBind(intent: Intent): IBinder? {
        return this.binder
    }

    override fun onRebind(intent: Intent) {
        handler!!.removeCallbacks(delayedStopServiceRunnable)
    }

    override fun onUnbind(intent: Intent): Boolean {
        // Stops the service after the keep-alive delay from resources; returning true makes the
        // system call onRebind on the next bind, which cancels this pending stop.
        handler!!.postDelayed(
            delayedStopServiceRunnable,
            resources.getInteger(R.integer.update_service_keep_alive_in_background_ms).toLong()
        )
        return true
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        // START_NOT_STICKY: the system does not recreate the service after killing it.
        return START_NOT_STICKY
    }

    /**
     * responseCode is the HTTP code for an unsuccessful response and null for a transport failure.
     */
    internal fun notifyListeners(responseCode: Int?) {
        for (listener in listeners!!) {
            listener.onUpdateError(responseCode)
        }
    }

    //region sync
    private fun pollAll() {
        Log.v(TAG, "Polling for all mojios")
        // MojiosCallback is wrapped in DataPersistingCallback configured with withDelete for
        // Mojio; the query asks for at most the resource-configured number of Mojios.
        val callback = DataPersistingCallback.wrap(app, MojiosCallback(this))
            .withDelete(Mojio::class.java)
        val query = Query()
            .top(resources.getInteger(R.integer.update_service_mojios_to_sync))
        app.get<MojioClient>().v2Api!!.getMojios(query).enqueue(callback)
    }
    //endregion

    //region WebSocket
    private fun connectAllToWebSocket(mojioList: List<Mojio>) {
        // Removing the old listener first keeps one listener registered with the client's
        // WebSocket.
        disconnectAllWebSocket()
        wsListener = MojioWsListener(app, mojioList)
        try {
            Log.v(TAG, "Connecting to WebSocket")
            // On IOException the new wsListener stays set with connected false, so later syncs
            // keep falling back to polling.
            app.get<MojioClient>().webSocket().getMojios(wsListener!!)
        } catch (e: IOException) {
            Log.e(TAG, "Error connecting WebSocket for Mojios", e)
        }
    }

    private fun disconnectAllWebSocket() {
        if (wsListener != null) {
            Log.v(TAG, "Disconnected from WebSocket")
            app.get<MojioClient>().webSocket().removeListener(wsListener!!)
            wsListener = null
        }
    }

    private fun reconnectAllWebSocket() {
        disconnectAllWebSocket()
        sync(true)
    }

    //endregion
    private fun sync(updateAll: Boolean) {
        // Uses the WebSocket buffer only when connected; otherwise every tick is a REST poll.
        if (wsListener != null && wsListener!!.connected) {
            wsListener!!.sync(updateAll)
        } else {
            pollAll()
        }
    }

    private class SyncRunnable internal constructor(
        parent: MojioUpdateService,
        internal var writingFrequencyMs: Int
    ) :
        Runnable {
        private val parentRef: WeakReference<MojioUpdateService> = WeakReference(parent)

        override fun run() {
            val service = this.parentRef.get()
            if (service != null) {
                service.sync(false)
                // Reposts itself, so the loop runs until removeCallbacks or until the service is
                // collected.
                service.handler!!.postDelayed(this, writingFrequencyMs.toLong())
            }
        }
    }

    private class MojiosCallback internal constructor(parent: MojioUpdateService) :
        LoggingCallback<ListResponse<Mojio>>(parent.baseContext, TAG) {
        private val parentRef = WeakReference(parent)

        override fun onCallbackResponse(
            call: Call<ListResponse<Mojio>>,
            response: Response<ListResponse<Mojio>>
        ) {
            val service = parentRef.get()
            if (service == null) return

            // Tracks a refresh event only when the evaluation flag resource is on.
            if (service.baseContext.resources.getBoolean(R.bool.app_evaluate_refresh_rate_enabled)) {
                Event.APP_REFRESH_DEVICES_EVENT.track(service.baseContext)
            }

            if (response.isSuccessful) {
                (service.app.get<FlavourManager>())?.mojioMR1Manager?.addOrUpdateMojiosVersions(
                    response.body()?.data
                )
                // The handler check skips reconnecting once onDestroy has cleared it.
                if (service.useWebSocket && service.handler != null) {
                    service.connectAllToWebSocket(response.body()!!.data)
                }
            } else {
                // Non-2xx responses pass their HTTP code to every registered NetworkErrorListener.
                service.notifyListeners(response.code())
            }
        }

        override fun onCallbackFailure(call: Call<ListResponse<Mojio>>, t: Throwable) {
            val service = parentRef.get()
            if (service == null) return
            // null tells listeners no HTTP response was received.
            service.notifyListeners(null)
        }
    }

    private class DelayedStopServiceRunnable internal constructor(parent: MojioUpdateService) :
        Runnable {
        private val parentRef = WeakReference(parent)

        override fun run() {
            val service = parentRef.get()
            if (service != null) {
                service.stopSelf()
            }
        }
    }

    /**
     * Inner class, so it calls the service's pollAll directly. mojioMap holds the latest copy of
     * each Mojio, and updatedMojioIds the ids pushed since the last sync.
     */
    private inner class MojioWsListener(val app: App, mojioList: List<Mojio>) :
        MojioWebSocketListener() {
        internal var connected: Boolean = false
        internal var updatedMojioIds: MutableSet<String> = HashSet()
        internal var mojioMap: MutableMap<String, Mojio> = ConcurrentHashMap()
        internal var debugMojioMap: MutableMap<String, MutableList<Mojio>>? = null

        init {
            if (Preference.SHOW_DEBUG_INFO.getBooleanValue(app, false)) {
                debugMojioMap = ConcurrentHashMap()
            }
            for (mojio in mojioList) {
                mojioMap[mojio.id!!] = mojio
                if (debugMojioMap != null) {
                    debugMojioMap!![mojio.id!!] = ArrayList()
                }
            }
        }

        /**
         * The changed ids are cleared on both paths; with updateAll the buffered changes are
         * dropped because the poll refreshes everything.
         */
        internal fun sync(updateAll: Boolean) {
            if (updateAll) {
                pollAll()
            } else {
                syncIncremental()
            }
            updatedMojioIds.clear()
        }

        private fun syncIncremental() {
            if (updatedMojioIds.isNotEmpty()) {
                Log.v(TAG, "Update only changed mojios in database")
                batchWrite(updatedMojioIds)
            }
        }

        /**
         * Deleted Mojios are each written by their own AsyncWriterTask, the rest in one batched
         * DataResponse. Pushes for a, b, c with b deleted give one task for b and one batch of [a,
         * c]. Each id must be in mojioMap, which onResponse guarantees by adding both together.
         */
        private fun batchWrite(mojioIdList: Set<String>) {
            //remove mojios from mapping that exists in idList to be updated by async writer
            val mojiosToWrite = ArrayList<Mojio>()
            for (mojioId in mojioIdList) {
                val mojio = mojioMap[mojioId]!!
                if (mojio.deleted!!) {
                    AsyncWriterTask(app, mojio).execute()
                } else {
                    mojiosToWrite.add(mojio)
                }
                mojioMap.remove(mojioId)
                if (debugMojioMap != null) {
                    // Non-empty debug histories are saved with the WebSocket URL, then reset to an
                    // empty list so the next flush holds only newer messages.
                    debugMojioMap!![mojioId]
                        ?.takeUnless { it.isEmpty() }
                        ?.let {
                            it.saveToDb(
                                context = app,
                                screenName = TAG,
                                callbackName = "Websocket",
                                url = app.get<MojioClient>().environment.wsUrl
                            )
                            debugMojioMap?.put(mojioId, ArrayList())
                        }
                }
            }
            if (mojiosToWrite.size > 0) {
                val response = DataResponse<Mojio>()
                response.data = mojiosToWrite
                AsyncWriterTask(app, response).execute()
            }
        }

        /**
         * Each message is one Mojio in JSON; a later message for the same id overwrites the
         * earlier one, so a sync writes only the newest copy.
         */
        override fun onResponse(text: String) {
            // Message received
            if (app.resources.getBoolean(R.bool.app_evaluate_refresh_rate_enabled)) {
                Event.APP_REFRESH_DEVICES_EVENT.track(app.baseContext)
            }
            val mojio = app.get<Gson>().fromJson(text, Mojio::class.java)
            updatedMojioIds.add(mojio.id!!)
            mojioMap[mojio.id!!] = mojio
            if (debugMojioMap != null) {
                // Only ids seeded in init or reset after a save have a list, so pushes for unknown
                // ids are not recorded in debug history.
                debugMojioMap!![mojio.id]?.add(mojio)
            }
        }

        override fun onConnected(headers: Map<String, List<String>>) {
            // The connection was opened successfully
            connected = true
        }

        override fun onDisconnected() {
            // The connection was closed
            connected = false
        }

        /**
         * Disconnects and errors both clear connected, so the next tick polls and a successful
         * poll reconnects.
         */
        override fun onError(e: Exception) {
            // An error was encountered
            connected = false
        }
    }
}
