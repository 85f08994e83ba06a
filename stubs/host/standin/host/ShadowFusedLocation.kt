/*
 * Host stand-in (not the library): Google Play services' fused location provider, a host program
 * absent here, knows where the device is. Under Robolectric this shadow keeps the real client class
 * (the one LocationServices.getFusedLocationProviderClient makes) and answers its last location
 * with the one a run sets; until then the provider has no fix yet, and the answer waits for it.
 * Registered in robolectric.properties.
 */
package standin.host

import android.location.Location
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter

@Implements(className = "com.google.android.gms.internal.location.zzbp")
class ShadowFusedLocationProviderClient {

    @Implementation
    fun getLastLocation(): Task<Location?> =
        location?.let { Tasks.forResult<Location?>(it) } ?: TaskCompletionSource<Location?>().also { waiting += it }.task

    companion object {
        /** Where the device is; null (no fix) until a run sets it. */
        private var location: Location? = null
        private val waiting = mutableListOf<TaskCompletionSource<Location?>>()

        /** Sets the device's location, answering the waiting requests. */
        fun at(lat: Double, lng: Double) {
            location = Location("fused").apply { latitude = lat; longitude = lng }
            waiting.forEach { it.setResult(location) }
            waiting.clear()
        }

        @Resetter
        @JvmStatic
        fun reset() {
            location = null
            waiting.clear()
        }
    }
}
