/*
 * Feeds push payloads to the app's messaging service through Fcm.deliver. It checks the
 * notifications posted through the NotificationManager shadow, the screens they open and the
 * server requests they cause. signedInStart signs in and runs the app from the splash screen, so
 * pushes arrive while an account exists; with no account they are dropped. Activity pushes are
 * built by server.activityMessage, while ignition pushes are plain observer/entity maps. The last
 * test issues a new token and checks that the next start registers it with the push server.
 */
package io.moj.mobile.android.motion.service.fcm

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import io.moj.mobile.android.motion.AppTest
import io.moj.mobile.android.motion.ui.settings.notifications.details.NotificationDetailActivity
import io.moj.mobile.android.motion.ui.splash.SplashActivity
import io.moj.motion.base.preferences.Preference
import io.moj.motion.base.util.MeasurementUnit
import io.moj.motion.timeline.view.activities.TripDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.waitFor
import standin.host.Fcm
import standin.host.StartApp

/** Push notifications: what FCM delivers to the app's messaging service, and the token it registers. */
@RunWith(RobolectricTestRunner::class)
class PushNotificationsTest : AppTest() {

    /**
     * A getter, so each use reads the shadow again and sees every notification posted up to that
     * moment.
     */
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /**
     * The returned demo holds the user and vehicle ids that AppTest signed in with; the pushes
     * below are addressed to them.
     */
    private fun signedInStart(): StartApp.Companion.Demo {
        signIn()
        StartApp.run(app, Intent(app, SplashActivity::class.java))
        return demo
    }

    /** The posted notification titled [title] (the group summaries aside) and the intent it opens. */
    private fun posted(title: String): Pair<String, Intent> {
        // The content intent is taken out of its PendingIntent through the shadow's savedIntent,
        // so its component and extras can be checked.
        val notification = notifications.allNotifications.single { it.extras.getString(NotificationCompat.EXTRA_TITLE) == title }
        return notification.extras.getString(NotificationCompat.EXTRA_TEXT)!! to shadowOf(notification.contentIntent).savedIntent
    }

    @Test
    fun vehiclePushesPostTheirNotificationsOpeningTheirScreensAndRefreshTheirData() {
        val demo = signedInStart()
        val tripId = server.seedTrip(demo.vehicleId, mapOf("VehicleId" to demo.vehicleId, "Name" to "To work"))

        // The trip push carries a Result with the trip's id and type. The test expects its
        // notification to open TripDetailsActivity with that id in EXTRA_TRIP_ID.
        Fcm.deliver(server.activityMessage("TripEnded", "e1", demo.userId, demo.vehicleId, "Family car", "Trip ended",
            "Your trip of 12 km ended", mapOf("Result" to mapOf("Id" to tripId, "Type" to "Trip"))))
        Fcm.deliver(server.activityMessage("TirePressure", "e2", demo.userId, demo.vehicleId, "Family car", "Low tire pressure",
            "Front left tire is low"))
        // An ignition push that does carry an IgnitionState; unlike the one in the next test, it
        // is not dropped.
        Fcm.deliver(mapOf("observer" to "ignition-all", "entity" to """{"Id":"${demo.vehicleId}","IgnitionState":{}}"""))

        val (tripText, tripIntent) = posted("Trip ended")
        assertEquals("Your trip of 12 km ended", tripText)
        assertEquals(TripDetailsActivity::class.java.name, tripIntent.component?.className)
        assertEquals(tripId, tripIntent.getStringExtra("EXTRA_TRIP_ID"))
        val (tireText, tireIntent) = posted("Low tire pressure")
        assertEquals("Front left tire is low", tireText)
        assertEquals(NotificationDetailActivity::class.java.name, tireIntent.component?.className)
        // Together the pushes must make the app fetch the trip and the vehicle. Query strings are
        // cut off the recorded paths before comparing, and waitFor polls because these requests
        // arrive later.
        waitFor { server.requests.map { it.path!!.substringBefore('?') }.containsAll(listOf("/sf/trips/$tripId", "/v2/vehicles/${demo.vehicleId}")) }
    }

    @Test
    fun pushesWithoutASummaryOrAnIgnitionStateAreDropped() {
        val demo = signedInStart()
        val tripId = server.seedTrip(demo.vehicleId, mapOf("VehicleId" to demo.vehicleId, "Name" to "To work"))

        // The same trip push as above, but with empty text and a null SummaryMap; the test expects
        // no notification.
        Fcm.deliver(server.activityMessage("TripEnded", "e1", demo.userId, demo.vehicleId, "Family car", "Trip ended", "",
            mapOf("Result" to mapOf("Id" to tripId, "Type" to "Trip"), "SummaryMap" to null)))
        // An ignition entity with no IgnitionState at all; it must post nothing either.
        Fcm.deliver(mapOf("observer" to "ignition-all", "entity" to """{"Id":"${demo.vehicleId}"}"""))

        assertEquals(0, notifications.allNotifications.size)
    }

    @Test
    fun speedPushesShowTheLimitInTheUsersUnit() {
        val demo = signedInStart()
        // Imperial units are chosen before the pushes arrive. The test expects "80KM/H" in the
        // text to be shown as "50.0 mph", and a text with no km/h figure to stay as it was.
        Preference.MEASUREMENT_UNIT.setValue(app, MeasurementUnit.IMPERIAL_US.key)
        val at = mapOf("Location" to mapOf("Latitude" to 49.28, "Longitude" to -123.12))

        Fcm.deliver(server.activityMessage("HighSpeed", "e1", demo.userId, demo.vehicleId, "Family car", "Speeding", "Over 80KM/H on Main St", at))
        Fcm.deliver(server.activityMessage("HighSpeed", "e2", demo.userId, demo.vehicleId, "Family car", "Speeding", "Over the speed limit", at))

        assertEquals(setOf("Over 50.0 mph on Main St", "Over the speed limit"),
            notifications.allNotifications.mapNotNull { it.extras.getString(NotificationCompat.EXTRA_TEXT) }.toSet())
    }

    @Test
    fun withNoAccountOnTheDevicePushesAreDropped() {
        // pointAt only aims the app at the server and signs nobody in, so no account exists on the
        // device.
        StartApp.pointAt(app, server)
        Fcm.deliver(server.activityMessage("TirePressure", "e1", "u1", "v1", "Family car", "Low tire pressure", "Front left tire is low"))

        assertEquals(0, notifications.allNotifications.size)
    }

    @Test
    fun aNewTokenFromFcmIsRegisteredWithThePushServerAtTheNextStart() {
        val demo = signedInStart()

        // Fcm.issue hands the app a new token. The test waits until the token is saved in the
        // preference, then restarts the app.
        Fcm.issue("fcm-token-2")
        waitFor { Preference.FCM_INSTANCE_ID_FOR_OLD_SENDER_ID.getValue(app) != null }
        StartApp.run(app, Intent(app, SplashActivity::class.java))

        // After the restart, the new token must be the user's only transport on the push server.
        assertEquals(setOf("fcm-token-2"), server.transportsOf(demo.userId))
    }
}
