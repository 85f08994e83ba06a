/*
 * Drives automatic crash detection end to end. A signed-in start and an incident seeded on the
 * server are followed by an "EmergencyIncident" push, whose notification opens CrashCallActivity.
 * Tests check the countdown's seconds under a paused main looper, Call now, the notification's
 * cancel action sent as a broadcast, the alert page reached from the countdown, and the drawer's
 * entry for the crash notification page. Results are read from the incident's Status on the
 * server, from toasts and from the texts on screen. crashNotification must run before status(),
 * because it sets incidentId.
 */
package io.moj.mobile.android.motion.ui.ecall

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.core.app.NotificationCompat
import io.moj.mobile.android.motion.AppTest
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.tapInDrawer
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.tap
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.texts
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.waitFor
import io.moj.mobile.android.motion.ui.settings.autoCrashNotification.AutoCrashNotificationActivity
import io.moj.mobile.android.motion.ui.splash.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.host.Fcm
import standin.host.StartApp
import java.time.Duration

/** Automatic crash detection: the crash push, the countdown to the emergency call, its cancel and the info page. */
@RunWith(RobolectricTestRunner::class)
class CrashDetectionTest : AppTest() {

    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
    /**
     * Set by crashNotification; status() throws if it is read before then.
     */
    private lateinit var incidentId: String

    private fun signedInHome(): Activity {
        signIn()
        return StartApp.run(app, Intent(app, SplashActivity::class.java), hops = 1)
    }

    /** After a signed-in start the vehicle reports a crash: the server's push, and the notification it posts. */
    private fun crashNotification(): Notification {
        signedInHome()
        incidentId = server.seedIncident(demo.vehicleId)
        Fcm.deliver(server.activityMessage("EmergencyIncident", incidentId, demo.userId, demo.vehicleId, "Family car", "Crash detected",
            "Family car reported a serious crash"))
        return notifications.allNotifications.single { it.extras.getString(NotificationCompat.EXTRA_TITLE) == "Crash detected" }
    }

    /**
     * Builds the countdown screen from the notification's content intent, taken out of its
     * PendingIntent, the same intent a tap would start.
     */
    private fun countdown(notification: Notification): Activity =
        Robolectric.buildActivity(CrashCallActivity::class.java, shadowOf(notification.contentIntent).savedIntent).setup().get()

    /**
     * The !! throws if the server holds no incident under this id.
     */
    private fun status() = server.incidentOf(incidentId)!!.get("Status").asString

    @Test
    fun theCrashPushOpensTheCountdownToTheCallWhichTheServerPlacesWhenItEnds() {
        val screen = countdown(crashNotification())
        val seconds = screen.findViewById<TextView>(R.id.txt_countdown)
        // The first idle lets the screen show its starting value of 30.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("30", seconds.text.toString())

        // idleFor moves the paused looper's clock: after 10 s the count reads 20. After 20 s more
        // it reaches zero, and the screen must show the service-requested title while the
        // incident's status is "Open".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals("20", seconds.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
        assertTrue(texts(screen).contains(app.getString(R.string.crash_e_call_service_requested_title)))
        assertEquals("Open", status())
    }

    @Test
    fun callNowAsksTheServerForTheCallAtOnce() {
        val screen = countdown(crashNotification())
        // Unlike the ended countdown above, Call now must leave the incident in "CallRequested".
        tap(screen, app.getString(R.string.crash_e_call_call_now))

        waitFor { texts(screen).contains(app.getString(R.string.crash_e_call_service_requested_title)) }
        assertEquals("CallRequested", status())
    }

    @Test
    fun theNotificationsCancelActionCancelsTheCallOnceAndRemovesTheNotification() {
        // single() also proves that the crash notification carries exactly one action.
        val cancel = crashNotification().actions.single()
        assertEquals(app.getString(R.string.crash_e_call_cancel_call), cancel.title)

        // Sends the action's broadcast intent directly, as a tap would. The cancel toast, the
        // status "Cancelled" and the notification's removal are then expected.
        app.sendBroadcast(shadowOf(cancel.actionIntent).savedIntent)
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.crash_e_call_call_cancelled) }
        assertEquals("Cancelled", status())
        assertTrue(notifications.allNotifications.none { it.extras.getString(NotificationCompat.EXTRA_TITLE) == "Crash detected" })

        // a closed incident has no call left to cancel
        app.sendBroadcast(shadowOf(cancel.actionIntent).savedIntent)
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.crash_e_call_cancel_failed) }
    }

    @Test
    fun theCrashAlertTellsWhatTheEmergencyServiceIsAndCancelsTheCall() {
        val screen = countdown(crashNotification())
        tap(screen, app.getString(R.string.crash_e_call_what_is_emergency_service))
        // awaitStarted yields the intent the tap asked to start. The alert activity is built from
        // it by hand, because activities are not started on their own here.
        val alert = Robolectric.buildActivity(CrashAlertActivity::class.java, StartApp.awaitStarted(app)!!).setup().get()
        assertTrue(texts(alert).contains(app.getString(R.string.crash_e_call_emergency_service_description)))

        tap(alert, app.getString(R.string.crash_e_call_cancel_call))
        // Cancelling from the alert must close it and set the incident to "Cancelled".
        waitFor { alert.isFinishing }
        assertEquals("Cancelled", status())
    }

    @Test
    fun theDrawerOpensTheAutomaticCrashNotificationPage() {
        val home = signedInHome()
        tapInDrawer(home, R.string.nav_automatic_crash_notification)

        // The !! throws if the drawer tap started nothing.
        val started = StartApp.awaitStarted(app)!!
        assertEquals(AutoCrashNotificationActivity::class.java.name, started.component?.className)
        val page = Robolectric.buildActivity(AutoCrashNotificationActivity::class.java, started).setup().get()
        assertTrue(texts(page).contains(app.getString(R.string.auto_crash_notification_description)))
    }
}
