/*
 * Keeps stored vehicle data current while activities are bound, using a main-thread timer that is
 * shared by every attached activity. Each tick either polls the REST vehicle list or, once a
 * WebSocket listener is connected, writes the vehicles pushed over that socket to the database. A
 * successful poll seeds a new WebSocket listener with the returned vehicles, so the socket path
 * only takes over after a poll succeeds and only when the use-websocket resource is true. After
 * all clients unbind, the service stops itself following a keep-alive delay unless a client
 * rebinds first. HTTP errors and failures from polling are passed to the attached activities that
 * implement NetworkErrorListener.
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
import io.moj.java.sdk.Resource
import io.moj.java.sdk.logging.Log
import io.moj.java.sdk.model.Vehicle
import io.moj.java.sdk.model.response.DataResponse
import io.moj.java.sdk.model.response.ListResponse
import io.moj.java.sdk.websocket.MojioWebSocketListener
import io.moj.mobile.android.motion.App
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.AsyncWriterTask
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.data.callback.DataPersistingCallback
import io.moj.mobile.android.motion.data.callback.GetVehiclesDataPersistingCallback
import io.moj.mobile.android.motion.data.callback.LoggingCallback
import io.moj.mobile.android.motion.data.callback.StorageUpdateDataPersistingCallback
import io.moj.mobile.android.motion.service.shared.GenericBinder
import io.moj.mobile.android.motion.service.shared.NetworkErrorListener
import io.moj.motion.base.analytics.Event
import io.moj.motion.base.preferences.Preference
import io.moj.motion.data.extension.saveToDb
import org.koin.android.ext.android.get
import retrofit2.Call
import retrofit2.Response
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Collections
import java.util.HashSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

class VehicleUpdateService : Service(), UpdateServiceInterface {

    companion object {
        val TAG: String = VehicleUpdateService::class.java.simpleName
    }

    lateinit var app: App

    private val binder: GenericBinder<VehicleUpdateService> = GenericBinder(this)

    private lateinit var syncRunnable: SyncRunnable
    private lateinit var delayedStopServiceRunnable: DelayedStopServiceRunnable
    /**
     * Null means no socket is in use, so sync falls back to a REST poll.
     */
    private var wsListener: VehicleWsListener? = null
    /**
     * Set to null in onDestroy; VehiclesCallback checks for null so that a poll finishing after
     * destruction does not open a new socket.
     */
    private var handler: Handler? = null
    private var listeners: MutableSet<NetworkErrorListener>? = null
    private var useWebSocket = false

    /**
     * There is only one syncRunnable, so detaching first removes any pending post and leaves
     * exactly one timer running at the latest frequency. For example, attaching at 5000 then at
     * 2000 results in one tick every 2000 ms.
     */
    override fun attach(activity: Activity, writingFrequencyMs: Int, updateNow: Boolean) {
        detach(activity)
        syncRunnable.writingFrequencyMs = writingFrequencyMs
        handler!!.postDelayed(syncRunnable, writingFrequencyMs.toLong())
        if (updateNow) {
            syncVehicleStorage()
            sync(true)
        }
        if (activity is NetworkErrorListener) {
            listeners!!.add(activity as NetworkErrorListener)
        }
    }

    /**
     * Removing the shared runnable stops periodic sync for every attached activity, not only this
     * one, until the next attach.
     */
    override fun detach(activity: Activity) {
        handler!!.removeCallbacks(syncRunnable)
        if (activity is NetworkErrorListener) {
            listeners!!.remove(activity as NetworkErrorListener)
        }
    }

    override fun restart() {
        reconnectAllWebSocket()
    }

    override fun onCreate() {
        super.onCreate()
        app = applicationContext as App
        useWebSocket = resources.getBoolean(R.bool.update_service_use_websocket)
        handler = Handler(Looper.getMainLooper())
        // Int.MAX_VALUE is only a placeholder; the runnable is never posted until attach has set
        // the real frequency.
        syncRunnable = SyncRunnable(this, Int.MAX_VALUE)
        delayedStopServiceRunnable = DelayedStopServiceRunnable(this)
        listeners = HashSet()
        Log.v(TAG, "Service started")
    }

    override fun onDestroy() {
        super.onDestroy()
        disconnectAllWebSocket()
        handler!!.removeCallbacks(syncRunnable)
        handler = null
        listeners!!.clear()
        Log.v(TAG, "Service stopped")
    }

    override fun onBind(intent: Intent): IBinder? {
        return binder
    }

    override fun onRebind(intent: Intent) {
        handler!!.removeCallbacks(delayedStopServiceRunnable)
    }

    /**
     * Returning true makes the system call onRebind on later binds, and onRebind cancels this
     * pending stop.
     */
    override fun onUnbind(intent: Intent): Boolean {
        handler!!.postDelayed(
            delayedStopServiceRunnable,
            resources.getInteger(R.integer.update_service_keep_alive_in_background_ms).toLong()
        )
        return true
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        return START_NOT_STICKY
    }

    internal fun notifyListeners(responseCode: Int?) {
        for (listener in listeners!!) {
            listener.onUpdateError(responseCode)
        }
    }

    /**
     * The number of vehicles requested comes from a resource. VehiclesCallback handles the
     * response after the persisting callback.
     */
    private fun pollAll() {
        Log.v(TAG, "Polling for all vehicles")
        val getVehicles = app.get<MojioClient>().v2Api!!.getVehicles(
            Query().top(
                resources.getInteger(R.integer.update_service_vehicles_to_sync)
            )
        )
        getVehicles.enqueue(
            GetVehiclesDataPersistingCallback(
                baseContext,
                VehiclesCallback(this, app)
            )
        )
    }

    /**
     * Any earlier listener is removed first, so at most one listener is registered. If connecting
     * throws, wsListener stays set but never becomes connected, and sync keeps polling.
     */
    private fun connectAllToWebSocket(vehicleList: List<Vehicle>) {
        disconnectAllWebSocket()
        wsListener = VehicleWsListener(app, vehicleList)
        try {
            Log.v(TAG, "Connecting to WebSocket")
            app.get<MojioClient>().webSocket().getVehicles(wsListener!!)
        } catch (e: IOException) {
            Log.e(TAG, e.message)
        }
    }

    private fun disconnectAllWebSocket() {
        if (wsListener != null) {
            Log.v(TAG, "Disconnected from WebSocket")
            app.get<MojioClient>().webSocket().removeListener(wsListener!!)
            wsListener = null
        }
    }

    /**
     * Dropping the listener forces sync(true) to poll, and that poll's response opens a fresh
     * socket.
     */
    private fun reconnectAllWebSocket() {
        disconnectAllWebSocket()
        sync(true)
    }

    /**
     * A listener that exists but is not connected counts as no socket, so REST polling carries on
     * until onConnected fires.
     */
    private fun sync(updateAll: Boolean) {
        if (wsListener == null || !wsListener!!.connected) {
            pollAll()
        } else {
            wsListener?.prepareAnsSync(updateAll);
        }
    }

    /**
     * With no primary user stored, nothing is fetched.
     */
    private fun syncVehicleStorage() {
        val primaryUser: String = Preference.PRIMARY_USER.getValue(this) ?: return
        val getStorage = app.get<MojioClient>().v1Api!!.getStorageValue(
            Resource.USER.path,
            primaryUser,
            "Motion.Vehicles"
        )
        getStorage.enqueue(
            StorageUpdateDataPersistingCallback(
                app,
                "Motion.Vehicles"
            )
        )
    }

    /**
     * The service is held weakly, and run() does nothing once the service has been collected. Each
     * run reposts itself, so ticks repeat every writingFrequencyMs until removeCallbacks is
     * called.
     */
    private class SyncRunnable(parent: VehicleUpdateService, internal var writingFrequencyMs: Int) :
        Runnable {
        private val parentRef: WeakReference<VehicleUpdateService> = WeakReference(parent)

        override fun run() {
            val parent = parentRef.get() ?: return
            parent.sync(false);
            parent.handler!!.postDelayed(this, writingFrequencyMs.toLong())
        }
    }

    /**
     * Posted from onUnbind and cancelled from onRebind; it stops the service only if no client
     * rebinds in time.
     */
    private class DelayedStopServiceRunnable(parent: VehicleUpdateService) :
        Runnable {
        private val parentRef: WeakReference<VehicleUpdateService> = WeakReference(parent)

        override fun run() {
            val parent: VehicleUpdateService = parentRef.get() ?: return
            parent.stopSelf()
        }
    }

    /**
     * The service is held weakly, so a response that arrives after the service is collected is
     * ignored.
     */
    private class VehiclesCallback(parent: VehicleUpdateService, val app: App) :
        LoggingCallback<ListResponse<Vehicle>>(
            app, TAG
        ) {
        private val parentRef: WeakReference<VehicleUpdateService> = WeakReference(parent)

        override fun onCallbackResponse(
            call: Call<ListResponse<Vehicle>>,
            response: Response<ListResponse<Vehicle>>
        ) {
            val parent: VehicleUpdateService = parentRef.get() ?: return
            if (response.isSuccessful) {
                if (parent.baseContext.resources.getBoolean(R.bool.app_evaluate_refresh_rate_enabled)) {
                    Event.APP_REFRESH_VEHICLE_EVENT.track(parent.baseContext)
                }
                // Each successful poll replaces the socket listener with one seeded from this
                // response, which drops any changes the old listener had not yet written.
                if (parent.useWebSocket && parent.handler != null) {
                    parent.connectAllToWebSocket(response.body()!!.data)
                }
                // Only vehicles with a current trip cause a trip fetch.
                for (vehicle in response.body()!!.data) {
                    if (vehicle.currentTrip != null) {
                        app.get<MojioClient>().sfApi!!.getVehicleTrip(vehicle.currentTrip)
                            .enqueue(DataPersistingCallback(app, TAG, "GetVehicleTrip"))
                    }
                }
            } else {
                // An unsuccessful HTTP response passes its status code to listeners; a transport
                // failure below passes null.
                parent.notifyListeners(response.code())
            }
        }

        override fun onCallbackFailure(call: Call<ListResponse<Vehicle>>, t: Throwable) {
            val parent: VehicleUpdateService = parentRef.get() ?: return
            parent.notifyListeners(null)
        }
    }

    /**
     * This is an inner class because it calls the service's pollAll. Its maps are concurrent so
     * that socket messages and the main-thread timer can share them.
     */
    private inner class VehicleWsListener(
        private val app: App,
        vehicleList: List<Vehicle>
    ) : MojioWebSocketListener() {
        private val updatedVehicleIds: MutableSet<String> =
            Collections.newSetFromMap(ConcurrentHashMap())
        private val vehicleMap: ConcurrentMap<String, Vehicle> = ConcurrentHashMap()
        private var debugVehicleMap: MutableMap<String, MutableList<Vehicle>>? = null
        var connected: Boolean = false
            private set

        /**
         * The debug history is kept only when the debug-info preference is on; it holds one list
         * per polled vehicle.
         */
        init {
            if (Preference.SHOW_DEBUG_INFO.getBooleanValue(app, false)) {
                debugVehicleMap = ConcurrentHashMap()
            }
            for (vehicle in vehicleList) {
                vehicleMap[vehicle.id] = vehicle
                debugVehicleMap?.set(vehicle.id, ArrayList())
            }
        }

        /**
         * Trip fetches run before sync, while the changed ids are still present. An id whose map
         * entry has already been written and removed is skipped by mapNotNull.
         */
        internal fun prepareAnsSync(updateAll: Boolean) {
            val updatedVehicles = updatedVehicleIds
                ?.mapNotNull { vehicleMap[it] }
                ?.filterNot { it.currentTrip == null }
                ?.toList()
            updatedVehicles?.let { it
                .filterNot { it.currentTrip == null }
                .forEach { vehicle: Vehicle ->
                    app.get<MojioClient>().sfApi!!.getVehicleTrip(vehicle.currentTrip)
                        .enqueue(DataPersistingCallback(app, TAG, "GetVehicleTrip"))
                }
            }
            sync(updateAll)
        }

        internal fun sync(updateAll: Boolean) {
            if (updateAll) {
                // The poll's response replaces this listener via connectAllToWebSocket.
                pollAll()
                updatedVehicleIds.clear()
            } else {
                syncIncremental()
            }
            // A full poll clears the changed ids. An incremental write removes each id as it reads
            // it, so each change is written at most once.
        }

        private fun syncIncremental() {
            if ((updatedVehicleIds)!!.isNotEmpty()) {
                Log.v(TAG, "Update only changed vehicles in database")
                batchWrite(updatedVehicleIds!!)
            }
        }

        /**
         * The argument is the live concurrent set itself. Its iterator tolerates the removals made
         * inside the loop, and an id added during the loop may or may not be seen in this batch.
         */
        private fun batchWrite(vehicleIdList: Set<String>) {
            var createOrUpdateList: MutableList<Vehicle?> = ArrayList()
            for (vehicleId in vehicleIdList) {
                updatedVehicleIds.remove(vehicleId)
                // onResponse stores the map entry before adding the id. An id whose entry an
                // earlier batch already wrote is skipped.
                val vehicle: Vehicle = vehicleMap[vehicleId] ?: continue
                // A deleted vehicle is handed to AsyncWriterTask on its own, while all other
                // vehicles are collected into one DataResponse.
                if (vehicle.deleted!!) {
                    AsyncWriterTask(app, vehicle).execute()
                } else {
                    createOrUpdateList.add(vehicle)
                }
                // The entry is dropped once written, unless a later message already replaced it.
                vehicleMap.remove(vehicleId, vehicle)
                // Only ids seeded at construction have a debug list. A non-empty list is saved
                // with the socket URL and then replaced with an empty one, so each pushed message
                // is saved once.
                var debugTrips = debugVehicleMap?.get(vehicleId)
                if (debugTrips?.isEmpty() == true) {
                    debugTrips = null;
                }
                debugTrips?.let {
                    it.saveToDb(
                        app, TAG, "Websocket",
                        app.get<MojioClient>().environment.wsUrl
                    )
                    debugVehicleMap?.set(vehicleId, ArrayList())
                }
            }
            // If every id was skipped or deleted, no batch write is started.
            if (createOrUpdateList.size > 0) {
                val listResponse: DataResponse<Vehicle?> = DataResponse()

                listResponse.data = createOrUpdateList
                AsyncWriterTask(app, listResponse).execute()
            }
        }

        /**
         * Each message is one vehicle JSON. A second message for the same id before the next tick
         * overwrites the map entry, so only the latest state is written.
         */
        override fun onResponse(text: String) {
            if (app.baseContext.resources.getBoolean(R.bool.app_evaluate_refresh_rate_enabled)) {
                Event.APP_REFRESH_VEHICLE_EVENT.track(app.baseContext)
            }
            val vehicle: Vehicle = app.get<Gson>().fromJson(
                text,
                Vehicle::class.java
            )
            vehicleMap[vehicle.id] = vehicle
            updatedVehicleIds.add(vehicle.id)
            debugVehicleMap?.get(vehicle.id)?.add(vehicle)
        }

        /**
         * The connected flag is what makes the service's sync use this listener instead of
         * polling; a disconnect or an error switches it back to polling.
         */
        override fun onConnected(headers: Map<String, List<String>>) {
            connected = true
        }

        override fun onDisconnected() {
            connected = false
        }

        override fun onError(e: Exception) {
            connected = false
        }
    }
}
