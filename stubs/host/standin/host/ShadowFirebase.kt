/*
 * Host stand-ins (not the library): Firebase's servers are absent here. Under Robolectric these
 * shadows keep the real Firebase client classes and change only their host side: asking for the
 * installation id fails as it does without a server, and the registry of Firebase apps starts
 * empty for each new Application (each test), as it does in a new process. Registered in
 * robolectric.properties.
 */
package standin.host

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.installations.FirebaseInstallations
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.IOException

@Implements(FirebaseInstallations::class)
class ShadowFirebaseInstallations {

    @Implementation
    fun getId(): Task<String> = Tasks.forException(IOException("no Firebase installations server here"))
}

@Implements(FirebaseApp::class)
class ShadowFirebaseApp {

    companion object {
        /** As FirebaseApp.initializeApp(Context), after forgetting the apps of an earlier Application. */
        @Implementation
        @JvmStatic
        fun initializeApp(context: Context): FirebaseApp? {
            val existing = FirebaseApp.getApps(context).firstOrNull { it.name == FirebaseApp.DEFAULT_APP_NAME }
            if (existing != null && existing.applicationContext === context.applicationContext) return existing
            if (FirebaseApp.getApps(context).any { it.applicationContext !== context.applicationContext }) {
                FirebaseApp.clearInstancesForTest()
            }
            val options = FirebaseOptions.fromResource(context) ?: return null
            return FirebaseApp.initializeApp(context, options)
        }
    }
}
