/*
 * The start command (README, "Start"): runs the app from its launcher activity under Robolectric,
 * the app's host here, against the stand-in server. Not a test of the suite (surefire picks
 * *Test classes only); run it by name:
 *   mvn -B test -Dtest=StartApp [-Dstart.signedIn=true] [-Drobolectric.graphicsMode=NATIVE -Dstart.png=target/start.png]
 */
package standin.host

import android.app.Activity
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.moj.java.sdk.MojioEnvironment
import io.moj.java.sdk.Resource
import io.moj.mobile.android.motion.App
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.data.util.ContentUri
import io.moj.mobile.android.motion.helper.GoogleApiClientHelper
import io.moj.mobile.android.motion.service.auth.MojioAuthenticator
import io.moj.mobile.android.motion.service.update.MojioUpdateService
import io.moj.mobile.android.motion.service.update.VehicleUpdateService
import io.moj.mobile.android.motion.ui.splash.SplashActivity
import io.moj.motion.base.preferences.Preference
import io.moj.motion.base.util.EnvironmentUtils
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.io.File
import java.io.FileOutputStream
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val server = StandInServer().start()
        try {
            val app = RuntimeEnvironment.getApplication() as App
            pointAt(app, server)
            if (System.getProperty("start.signedIn") == "true") {
                seedDemoAccount(server)
                signIn(app)
                hostUpdateServices(app)
            }
            val screen = run(app, Intent(app, SplashActivity::class.java))
            println(describe(screen))
            System.getProperty("start.png")?.let { save(screen, File(it)) }
        } finally {
            server.shutdown()
        }
    }

    companion object {
        const val DEMO_EMAIL = "driver@motion.example"
        const val DEMO_PASSWORD = "drive-safe-1"

        /** Writes what the environment switcher writes for CUSTOM, and switches the app to it. */
        fun pointAt(app: App, server: StandInServer) {
            Preference.ENVIRONMENT.setValue(app, MojioEnvironment.CUSTOM.name, true)
            server.urls().forEach { (key, url) -> Preference.fromKey(key)!!.setValue(app, url, true) }
            app.setEnvironment(EnvironmentUtils.resolve(app, EnvironmentUtils.fromKey(app, MojioEnvironment.CUSTOM.name)))
            // FCM carries what the server's push part sends to this device's registration
            server.pushTo = Fcm::send
            // as the system does at a process start (Robolectric creates the manifest's providers only once a
            // resolver asks for them): the app's data provider, which sets up the local store's tables
            app.contentResolver.acquireContentProviderClient(ContentUri.authority)?.close()
            // as App.onCreate does with the graph it starts: the location helper asks for the device's location at once
            KoinContextHandler.get().get<GoogleApiClientHelper>().connect()
        }

        class Demo(val userId: String, val vehicleId: String)

        /**
         * A user with a verified phone, one vehicle with its device connected (both report a GPS
         * location), and accepted roadside and marketing consent terms.
         */
        fun seedDemoAccount(server: StandInServer, marketingConsent: String? = "accepted", vehicleAddedOn: Long = System.currentTimeMillis()): Demo {
            val app = RuntimeEnvironment.getApplication()
            val userId = server.seedUser(DEMO_EMAIL, DEMO_PASSWORD, firstName = "Dana", lastName = "Driver", phoneNumber = "+15550100")
            val mojioId = UUID.randomUUID().toString()
            val vehicleId = server.seedVehicle(userId, mapOf("Name" to "Family car", "VIN" to "1HGCM82633A004352",
                "MojioId" to mojioId, "CreatedOn" to vehicleAddedOn, "Location" to location(49.2827, -123.1207), "VehicleStatus" to mapOf("Status" to "Stopped"),
                "VinDetails" to mapOf("Make" to "Honda", "Model" to "Accord", "Year" to 2003)))
            server.seedMojio(userId, mapOf("Id" to mojioId, "IMEI" to "359000000000001", "VehicleId" to vehicleId,
                "Location" to location(49.2827, -123.1207)))
            server.seedStorage(Resource.USER.path, userId, app.getString(R.string.roadside_assistance_terms_acceptance_key), "accepted")
            marketingConsent?.let { server.seedStorage(Resource.USER.path, userId, app.getString(R.string.about_marketing_consent_terms_acceptance_key), it) }
            return Demo(userId, vehicleId)
        }

        /** A GPS fix as the devices report it (SDK Location JSON). */
        fun location(lat: Double, lng: Double) = mapOf("Lat" to lat, "Lng" to lng, "Timestamp" to System.currentTimeMillis())

        /**
         * Hosts the app's update services as the system does: binding one creates it and hands the
         * app its binder, so that UpdateServiceManager attaches the screens and the services poll.
         */
        fun hostUpdateServices(app: App) {
            host(app, VehicleUpdateService::class.java)
            host(app, MojioUpdateService::class.java)
        }

        private fun <T : Service> host(app: App, service: Class<T>) {
            val intent = Intent(app, service)
            val binder = Robolectric.buildService(service, intent).create().get().onBind(intent)
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(app, service), binder)
        }

        /** Signs in as the sign-in screen does: the app's client logs in, its authenticator keeps the account. */
        fun signIn(app: App) {
            val koin = KoinContextHandler.get()
            val client = koin.get<MojioClient>()
            val user = client.login(DEMO_EMAIL, DEMO_PASSWORD).execute().body()
                ?: error("the stand-in server refused the demo account")
            koin.get<MojioAuthenticator>().setUser(user, null)
        }

        /**
         * Starts the intent's activity and follows the activities it starts in turn (as the system
         * would), letting the main looper run the app's network callbacks; returns the last one.
         */
        fun run(app: App, first: Intent, hops: Int = 4, waitMs: Long = 8000): Activity {
            var activity: Activity = Robolectric.buildActivity(Class.forName(first.component!!.className) as Class<Activity>, first).setup().get()
            repeat(hops) {
                val next = awaitStarted(app, waitMs) ?: return activity
                println("started: ${next.component?.className}")
                activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
            }
            return activity
        }

        /**
         * The next activity of the app that it starts, while letting the main looper run; null if
         * none in time. System screens it asks for (e.g. the permission dialog) are passed over.
         */
        fun awaitStarted(app: App, waitMs: Long = 8000): Intent? {
            val end = System.currentTimeMillis() + waitMs
            val shadowApp = shadowOf(app)
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                shadowApp.nextStartedActivity?.takeIf { it.component != null }?.let { return it }
                Thread.sleep(50)
            }
            return null
        }

        /** The activity's class and the texts of its visible text views, in layout order. */
        fun describe(activity: Activity): String {
            shadowOf(Looper.getMainLooper()).idle()
            val texts = mutableListOf<String>()
            fun walk(view: View) {
                if (view.visibility != View.VISIBLE) return
                if (view is TextView && !view.text.isNullOrBlank()) texts += view.text.toString()
                if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
            }
            walk(activity.window.decorView)
            return "screen: ${activity.javaClass.name}\n" + texts.joinToString("\n") { "  $it" }
        }

        private fun save(activity: Activity, file: File) {
            val root = activity.window.decorView
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            file.parentFile?.mkdirs()
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("saved: ${file.absolutePath}")
        }
    }
}
