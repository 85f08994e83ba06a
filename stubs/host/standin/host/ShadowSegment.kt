/*
 * Host stand-ins (not the library): Segment's analytics servers are absent here. Under Robolectric
 * these shadows keep the real Segment client and change only its host side: its connections (the
 * project settings, the uploads) fail as they do without a server, so the events it was given stay
 * in its queue; the INTERNET permission the manifest asks for is granted, as Android grants it at
 * install (Robolectric grants none); and each new Application (each test) builds its client afresh,
 * as a new process does, after the client of the earlier one is shut down. Registered in
 * robolectric.properties.
 */
package standin.host

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import com.segment.analytics.Analytics
import com.segment.analytics.ConnectionFactory
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.IOException
import java.net.HttpURLConnection

@Implements(ConnectionFactory::class)
class ShadowSegmentConnectionFactory {

    @Implementation
    protected fun openConnection(url: String): HttpURLConnection = throw IOException("no Segment server here: $url")
}

@Implements(Analytics.Builder::class)
class ShadowSegmentAnalyticsBuilder {

    @RealObject
    private lateinit var builder: Analytics.Builder

    /** As the constructor, once the app holds the INTERNET permission its manifest asks for. */
    @Implementation
    protected fun __constructor__(context: Context, writeKey: String) {
        val app = context.applicationContext as Application
        val requested = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
        if (requested?.contains(Manifest.permission.INTERNET) == true) shadowOf(app).grantPermissions(Manifest.permission.INTERNET)
        Shadow.invokeConstructor(Analytics.Builder::class.java, builder,
            ClassParameter.from(Context::class.java, context), ClassParameter.from(String::class.java, writeKey))
    }

    /** As build(), after shutting down the shared client an earlier Application built. */
    @Implementation
    fun build(): Analytics {
        val singleton = Analytics::class.java.getDeclaredField("singleton").apply { isAccessible = true }
        synchronized(Analytics::class.java) {
            (singleton.get(null) as Analytics?)?.let {
                singleton.set(null, null)
                it.shutdown()
            }
        }
        return Shadow.directlyOn(builder, Analytics.Builder::class.java, "build")
    }
}
