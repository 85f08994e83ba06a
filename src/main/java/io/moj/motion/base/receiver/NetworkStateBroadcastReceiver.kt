/*
 * Shows or hides the no-internet snackbar when internet availability events arrive. register
 * stores the ErrorDialogHelper and subscribes this receiver to each given event through
 * LocalEventManager. unregister unsubscribes and clears the helper. The helper field is the only
 * shared state, and onReceive does nothing while it is null.
 */
package io.moj.motion.base.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import io.moj.java.sdk.logging.Log
import io.moj.motion.base.core.ErrorDialogHelper
import io.moj.motion.base.event.LocalEvent
import io.moj.motion.base.event.LocalEventManager

class NetworkStateBroadcastReceiver : BroadcastReceiver() {

    companion object {

        private val TAG = NetworkStateBroadcastReceiver::class.java.simpleName
    }

    /**
     * Non-null only between register and unregister, and onReceive checks it before doing
     * anything.
     */
    private var dialogHelper: ErrorDialogHelper? = null

    override fun onReceive(context: Context, intent: Intent) {
        // Broadcasts that arrive before register or after unregister are dropped here.
        if (dialogHelper == null) {
            return
        }
        // A null action skips the lookup, so event stays null and nothing runs.
        val event = intent.action?.let { LocalEvent.fromAction(it) }

        event?.run {
            when (this) {
                LocalEvent.INTERNET_AVAILABLE -> {
                    Log.v(TAG, "Received event $this, hiding internet error...")
                    dialogHelper?.hideNoInternetAvailableSnackbar()
                }
                LocalEvent.INTERNET_UNAVAILABLE -> {
                    Log.v(TAG, "Received event $this, showing internet error...")
                    dialogHelper?.showNoInternetAvailableSnackbar()
                }
                else -> {
                }
            }
        }
    }

    /**
     * Any LocalEvent can be subscribed, but onReceive acts only on the two internet events.
     */
    fun register(dialogHelper: ErrorDialogHelper, context: Context, vararg events: LocalEvent) {
        this.dialogHelper = dialogHelper
        events.forEach {
            LocalEventManager.register(context, this, it)
        }
    }

    fun unregister(context: Context) {
        LocalEventManager.unregister(context, this)
        // Cleared after unsubscribing, so a broadcast still in flight is ignored.
        dialogHelper = null
    }
}
