/*
 * Host stand-in (not the library): Google Play services are a host program absent here. Under
 * Robolectric, the app's host, this shadow reports them present and current, so that the app's own
 * code behind its availability checks runs. Registered in src/test/resources/robolectric.properties.
 */
package standin.host

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(GoogleApiAvailability::class)
class ShadowGoogleApiAvailability {

    @Implementation
    fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS

    @Implementation
    fun isGooglePlayServicesAvailable(context: Context, minApkVersion: Int): Int = ConnectionResult.SUCCESS
}
