/*
 * Checks the app-rating prompt. One completed trip is seeded. The test opens the timeline, taps
 * the trip row and builds the trip details activity five times. It checks that no alert dialog has
 * shown before each tap and that exactly one shows after the fifth. Accepting the prompt starts a
 * store intent for the app's package and stores the flag that stops the prompt from showing again.
 */
package io.moj.motion.base.core.shared

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import io.moj.mobile.android.motion.AppTest
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.idle
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.waitFor
import io.moj.mobile.android.motion.ui.splash.SplashActivity
import io.moj.motion.base.preferences.Preference
import io.moj.motion.timeline.view.activities.TripDetailsActivity
import io.moj.motion.timeline.view.adapterdelegate.BizExpensingDriverScoreAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import standin.host.StartApp

/** The app-rating prompt: asked once the user has viewed the details of five trips. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1200dp")
class AppRatingTest : AppTest() {

    @Test
    fun theFifthTripDetailsAskForARatingAndRateNowOpensTheStorePage() {
        val now = System.currentTimeMillis()
        // The trip starts 88,200,000 ms (24.5 h) ago and ends 86,400,000 ms (24 h) ago. The
        // 1,800,000 ms between them matches its Duration of 30 minutes, and it falls after the
        // vehicle was added seven days ago.
        signIn(vehicleAddedOn = now - 7 * 86_400_000L) { demo ->
            server.seedTrip(demo.vehicleId, mapOf("Id" to "trip-1", "VehicleId" to demo.vehicleId, "StartTimestamp" to now - 88_200_000,
                "EndTimestamp" to now - 86_400_000, "Duration" to 1_800_000, "Distance" to mapOf("Value" to 12.5, "DistanceUnit" to "Kilometers"),
                "Polyline" to "_p~iF~ps|U_ulLnnqC_mqNvxq`@"))
        }
        val home = StartApp.run(app, Intent(app, SplashActivity::class.java))
        home.findViewById<View>(R.id.action_timeline).performClick()
        // Searches the view tree depth-first from the window's decor view. In each RecyclerView it
        // returns the first trip-row child, or null so the search moves on to the next sibling.
        fun trip(v: View = home.window.decorView): View? = when {
            v is RecyclerView -> (0 until v.childCount).map { v.getChildAt(it) }
                .firstOrNull { v.getChildViewHolder(it) is BizExpensingDriverScoreAdapter.TripCompletedDriverScoreViewHolder }
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { trip(v.getChildAt(it)) }
            else -> null
        }
        waitFor { trip() != null }

        // Covers every alert dialog shown since the test began, so a prompt that was already
        // dismissed would still count.
        fun prompts() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
        repeat(5) {
            // No prompt may show before any of the five taps.
            assertEquals(0, prompts().size)
            trip()!!.performClick()
            // Each built details activity counts as one viewing.
            Robolectric.buildActivity(TripDetailsActivity::class.java, StartApp.awaitStarted(app)).setup()
        }
        // single() fails unless exactly one prompt showed.
        val prompt = prompts().single()
        assertEquals(app.getString(io.moj.motion.timeline.R.string.app_rater_title), prompt.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text)
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the main looper's pending tasks, so the start triggered by the click is recorded
        // before it is read.
        idle()
        // The started intent carries a market-scheme details URI for this app's package.
        assertEquals("market://details?id=${app.packageName}", shadowOf(app).nextStartedActivity?.dataString)
        assertEquals(true, Preference.APP_REVIEW_DONT_SHOW_AGAIN.getBooleanValue(app, false))
    }
}
