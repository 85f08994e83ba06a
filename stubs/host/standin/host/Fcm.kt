/*
 * Firebase Cloud Messaging's part (its servers are absent here): delivers to the app's messaging
 * service the data messages that the push server sends through FCM, as FCM hands them over (a
 * RemoteMessage made from the delivered bundle), and lets the main looper run what they start.
 */
package standin.host

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.google.firebase.messaging.RemoteMessage
import io.moj.mobile.android.motion.service.fcm.FcmMessagingService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.UUID

object Fcm {

    /** Delivers a data message (its payload keys and values) to the app's FcmMessagingService. */
    fun deliver(data: Map<String, String>, sentTime: Long = System.currentTimeMillis()) {
        receive(data, sentTime)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Hands a message that the push server sent to the registration [token] to this device's
     * messaging service, on the main looper as FCM does, when [token] is the one FCM issued here.
     */
    fun send(token: String, data: Map<String, String>) {
        Handler(Looper.getMainLooper()).post { if (token == ShadowFirebaseMessaging.token) receive(data, System.currentTimeMillis()) }
    }

    /** FCM issues this device [token] and hands it to the app's messaging service, as at a first start or a refresh. */
    fun issue(token: String) {
        ShadowFirebaseMessaging.issue(token)
        Robolectric.buildService(FcmMessagingService::class.java).create().get().onNewToken(token)
    }

    private fun receive(data: Map<String, String>, sentTime: Long) {
        val bundle = Bundle().apply {
            putString("from", "000000000000")
            putString("google.message_id", "0:${UUID.randomUUID()}")
            putLong("google.sent_time", sentTime)
            data.forEach { (key, value) -> putString(key, value) }
        }
        Robolectric.buildService(FcmMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(bundle))
    }
}
