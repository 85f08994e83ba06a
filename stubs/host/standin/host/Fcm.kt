/*
 * Firebase Cloud Messaging's part (its servers are absent here): delivers to the app's messaging
 * service the data messages that the push server sends through FCM, as FCM hands them over (a
 * RemoteMessage made from the delivered bundle), and lets the main looper run what they start.
 */
package standin.host

import android.os.Bundle
import android.os.Looper
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import io.moj.mobile.android.motion.service.fcm.FcmMessagingService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.UUID

object Fcm {

    /** Delivers a data message (its payload keys and values) to the app's FcmMessagingService. */
    fun deliver(data: Map<String, String>, sentTime: Long = System.currentTimeMillis()) {
        val bundle = Bundle().apply {
            putString("from", "000000000000")
            putString("google.message_id", "0:${UUID.randomUUID()}")
            putLong("google.sent_time", sentTime)
            data.forEach { (key, value) -> putString(key, value) }
        }
        Robolectric.buildService(FcmMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(bundle))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The push server's message for a vehicle activity (observer "activities-all"): its object is
     * of [type] (e.g. "TripEnded") with [objectId], its target the vehicle; [fields] are more of the
     * activity's JSON fields (e.g. "Result").
     */
    fun activity(type: String, objectId: String, userId: String, vehicleId: String, vehicleName: String,
                 name: String, summary: String, fields: Map<String, Any?> = emptyMap()): Map<String, String> {
        val entity = mapOf("Id" to UUID.randomUUID().toString(), "Published" to System.currentTimeMillis(),
            "Actor" to mapOf("Id" to userId, "Type" to "User"), "Object" to mapOf("Id" to objectId, "Type" to type),
            "Target" to mapOf("Id" to vehicleId, "Type" to "Vehicle", "Name" to vehicleName),
            "NameMap" to mapOf("en" to name), "SummaryMap" to mapOf("en" to summary)) + fields
        return mapOf("observer" to "activities-all", "entity" to Gson().toJson(entity))
    }
}
