/*
 * Sends and subscribes to LocalEvent broadcasts through LocalBroadcastManager, so the Intents stay
 * inside the app process. Receivers registered for an event's action get the Intents that
 * broadcast builds from the same enum. Each registered receiver needs an unregister call to stop
 * delivery.
 */
package io.moj.motion.base.event

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import io.moj.java.sdk.logging.Log

object LocalEventManager {
    private val TAG = LocalEventManager::class.java.simpleName

    fun broadcast(context: Context, event: LocalEvent) {
        Log.i(TAG, "Broadcasting event ${event.name}...")
        LocalBroadcastManager.getInstance(context).sendBroadcast(LocalEvent.newLocalBroadcastIntent(event))
    }

    fun broadcast(context: Context, event: LocalEvent, vehicleId: String) {
        Log.i(TAG, "Broadcasting event ${event.name} with vehicleId $vehicleId...")
        LocalBroadcastManager.getInstance(context).sendBroadcast(LocalEvent.newLocalBroadcastIntent(event, vehicleId))
    }

    /**
     * Each call filters on a single event. Registering the same receiver for another event adds a
     * second filter, and unregister removes every filter for that receiver.
     */
    fun register(context: Context, receiver: BroadcastReceiver, event: LocalEvent) {
        val filter = IntentFilter(event.action)
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter)
    }

    fun unregister(context: Context, receiver: BroadcastReceiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
    }
}
