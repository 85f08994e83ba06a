/*
 * Host stand-in (not the library): Firebase Cloud Messaging's servers, absent here, issue this
 * device's registration token. Under Robolectric this shadow keeps the real FirebaseMessaging class
 * (the one FirebaseMessaging.getInstance and each Firebase app make) and answers its token with
 * the one a run has FCM issue ([issue]); until then asking fails as it does without the server.
 * Registered in robolectric.properties.
 */
package standin.host

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter
import java.io.IOException

@Implements(FirebaseMessaging::class)
class ShadowFirebaseMessaging {

    @Implementation
    fun getToken(): Task<String> =
        token?.let { Tasks.forResult(it) } ?: Tasks.forException(IOException("SERVICE_NOT_AVAILABLE"))

    companion object {
        /** The token FCM issued this device, if any. */
        var token: String? = null
            private set

        /** FCM issues [newToken] to this device ([Fcm.issue] also hands it to the app's messaging service). */
        fun issue(newToken: String) {
            token = newToken
        }

        @Resetter
        @JvmStatic
        fun reset() {
            token = null
        }
    }
}
