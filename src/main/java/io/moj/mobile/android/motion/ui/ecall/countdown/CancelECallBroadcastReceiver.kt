/*
 * Handles the cancel action of the crash notification: it removes the notification, then asks
 * EmergencyRepository to cancel the incident's emergency call and reports the outcome in a toast.
 * newIntent builds the intent that carries the incident id and the notification id. The request
 * runs in a coroutine on the main dispatcher while goAsync keeps the broadcast open until
 * pendingResult.finish is called.
 */
package io.moj.mobile.android.motion.ui.ecall.countdown

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.ecall.countdown.repository.EmergencyRepository
import io.moj.mobile.module.utility.android.arch.state.BaseResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * The "cancel call" action of the crash notification: cancels the emergency call of the incident
 * and removes the notification.
 */
class CancelECallBroadcastReceiver : BroadcastReceiver(), KoinComponent {

    private val emergencyRepository: EmergencyRepository by inject()

    override fun onReceive(context: Context, intent: Intent) {
        // Without the extra the id is 0; the notification is removed even when no incident id
        // follows.
        val notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0)
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(notificationId)

        val incidentId = intent.getStringExtra(EXTRA_INCIDENT_ID) ?: return
        // The toast appears after onReceive has returned, so the longer-lived application context
        // is kept instead of the receiver's.
        val appContext = context.applicationContext
        // Keeps the receiver alive until the request has finished.
        val pendingResult = goAsync()
        CoroutineScope(Dispatchers.Main).launch {
            val result = emergencyRepository.cancelEmergencyCall(incidentId)
            val message = if (result is BaseResult.Success) R.string.crash_e_call_call_cancelled else R.string.crash_e_call_cancel_failed
            Toast.makeText(appContext, message, Toast.LENGTH_LONG).show()
            pendingResult.finish()
        }
    }

    companion object {
        private const val EXTRA_INCIDENT_ID = "EXTRA_INCIDENT_ID"
        private const val EXTRA_SERVER_TIME = "EXTRA_SERVER_TIME"
        private const val EXTRA_NOTIFICATION_ID = "EXTRA_NOTIFICATION_ID"

        /**
         * A null serverTime is replaced by the current time in milliseconds.
         */
        fun newIntent(context: Context, incidentId: String?, serverTime: Long?, notificationId: Int): Intent {
            return Intent(context, CancelECallBroadcastReceiver::class.java)
                .putExtra(EXTRA_INCIDENT_ID, incidentId)
                .putExtra(EXTRA_SERVER_TIME, serverTime ?: System.currentTimeMillis())
                .putExtra(EXTRA_NOTIFICATION_ID, notificationId)
        }
    }
}
