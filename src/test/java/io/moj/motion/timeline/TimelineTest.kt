/*
 * Drives the timeline feature end to end. Each test signs in with a seeded vehicle that has two
 * trips and an unplugged event, starts the app at SplashActivity and taps home's Timeline tab. The
 * list then loads asynchronously from the local server, so every check first waits for the
 * expected view holders. When a tap leaves home, the test takes the started Intent and builds the
 * next activity with Robolectric itself. Assertions read both the views and what the server
 * received or stored, such as request paths, saved trip fields and export bodies.
 */
package io.moj.motion.timeline

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import io.moj.mobile.android.motion.AppTest
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.home.HomeActivity
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.waitFor
import io.moj.mobile.android.motion.ui.splash.SplashActivity
import io.moj.motion.timeline.view.activities.TimelineFilterActivity
import io.moj.motion.timeline.view.activities.TripDetailsActivity
import io.moj.motion.timeline.view.adapterdelegate.BizExpensingDriverScoreAdapter
import io.moj.motion.timeline.view.adapterdelegate.BizExpensingTripCompletedTagAdapter
import io.moj.motion.timeline.view.adapterdelegate.TimelineListItemModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.host.StartApp
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.concurrent.TimeUnit

/**
 * The timeline of the selected vehicle, reached by home's Timeline tab (the business-expensing form,
 * as timeline_business_expensing_enabled is on): its list, a trip's details, trip tags,
 * purpose and notes, the filter and the export of its results.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1200dp") // a tall screen: the whole list shows
class TimelineTest : AppTest() {

    /**
     * One day in milliseconds, used to place seeded trips and events relative to now.
     */
    private val day = TimeUnit.DAYS.toMillis(1)
    /**
     * Noon keeps each date stable: now minus n days lands on the date n days back at whatever hour
     * the test runs, and a DST shift only moves it to 11:00 or 13:00.
     */
    private val now = LocalDate.now().atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() // today's noon

    /**
     * Signs in with a vehicle added a week ago that made two trips (the newest one tagged private)
     * and was unplugged before them, starts the app and taps home's Timeline tab.
     */
    private fun openTimeline(): Pair<String, HomeActivity> {
        // trip-n ends n days before noon and starts 1,800,000 ms (30 minutes) earlier, covers 12.5
        // times n km, and takes the n-th tag and score. So trip-1 is private, 12.5 km and scores
        // 0.86, while trip-2 is business, 25 km and scores 0.72. The vehicle was added seven days
        // back, before all of these.
        val vehicleId = signIn(vehicleAddedOn = now - 7 * day) { demo ->
            listOf(1L, 2L).forEach { n ->
                server.seedTrip(demo.vehicleId, mapOf("Id" to "trip-$n", "VehicleId" to demo.vehicleId,
                    "StartTimestamp" to now - n * day - 1_800_000, "EndTimestamp" to now - n * day,
                    "Duration" to 1_800_000, "Distance" to mapOf("Value" to 12.5 * n, "DistanceUnit" to "Kilometers"),
                    "Polyline" to "_p~iF~ps|U_ulLnnqC_mqNvxq`@", "Tags" to listOf(listOf("private", "business")[n.toInt() - 1]),
                    "DriverScore" to listOf(0.86, 0.72)[n.toInt() - 1], "AverageDriverScore" to 0.8))
            }
            // Dated three days back, so the unplugged event is older than both trips.
            val unplugged = Instant.ofEpochMilli(now - 3 * day).toString()
            server.seedTimelineEvent(demo.vehicleId, mapOf("timelineType" to "DEVICE_UNPLUGGED", "published" to unplugged, "startTime" to unplugged))
        }.vehicleId
        // The cast fails if the launch from SplashActivity does not end on HomeActivity.
        val home = StartApp.run(app, Intent(app, SplashActivity::class.java)) as HomeActivity
        home.findViewById<View>(R.id.action_timeline).performClick()
        return vehicleId to home
    }

    /**
     * The recycler id comes from the timeline module's R, not from the app's.
     */
    private fun Activity.list() = findViewById<RecyclerView>(io.moj.motion.timeline.R.id.recycler)

    /**
     * Only attached children are inspected, so rows scrolled off screen would not count; the tall
     * screen qualifier keeps the whole list attached.
     */
    private inline fun <reified T> RecyclerView.holders() =
        (0 until childCount).map { getChildViewHolder(getChildAt(it)) }.filterIsInstance<T>()

    @Test
    fun theTimelineTabListsTheVehiclesTripsAndEvents() {
        val (vehicleId, home) = openTimeline()
        // Waits until both trip cards are bound, since the list fills only after the asynchronous
        // load.
        waitFor { home.list().holders<BizExpensingDriverScoreAdapter.TripCompletedDriverScoreViewHolder>().size == 2 }

        assertEquals(2, home.list().holders<BizExpensingDriverScoreAdapter.TripCompletedDriverScoreViewHolder>().size)
        // Confirms that the list was fetched through this vehicle's timeline endpoint, whose query
        // follows the question mark.
        assertTrue(server.requests.any { it.path!!.startsWith("/sf/vehicles/$vehicleId/timeline?") })
        // trip-1 ended a day before today's noon, so the yesterday label must appear, next to the
        // unplugged event's type label.
        waitFor { StartApp.describe(home).let { it.contains(app.getString(R.string.yesterday)) &&
            it.contains(app.getString(io.moj.motion.timeline.R.string.vehicle_timeline_type_device_unplugged)) } }
    }

    @Test
    fun tappingATripOpensItsDetails() {
        val (_, home) = openTimeline()
        waitFor { home.list().holders<BizExpensingDriverScoreAdapter.TripCompletedDriverScoreViewHolder>().size == 2 }
        // the newest trip's card follows its date header and opens on its driver score
        waitFor { "86" == home.list().getChildAt(1).findViewById<TextView>(io.moj.motion.timeline.R.id.thisTripScore).text.toString() }
        home.list().getChildAt(1).performClick()
        // The click only records an Intent; awaitStarted returns it, so that the test can build
        // TripDetailsActivity from it.
        val details = StartApp.awaitStarted(app)!!
        assertEquals(TripDetailsActivity::class.java.name, details.component?.className)

        val screen = Robolectric.buildActivity(TripDetailsActivity::class.java, details).setup().get()
        // The subtitle stays null until the screen has its data, so together with the request for
        // trip-1 it marks the end of loading.
        waitFor { server.requests.any { it.path == "/sf/trips/trip-1" } && screen.supportActionBar?.subtitle != null }

        // The label is formatted with the yesterday string, the date word that trip-1 gets.
        assertEquals(app.getString(io.moj.motion.timeline.R.string.trip_details_scoring_label, app.getString(R.string.yesterday)),
            screen.supportActionBar?.subtitle)
        // the trip's 12.5 km and 30 minutes, in the default (imperial) units, and its and the driver's average scores
        waitFor { StartApp.describe(screen).lines().containsAll(listOf("  7.8", "  30mins", "  86", "  80")) }
    }

    @Test
    fun aTripsDetailsShowAgainAfterTheScreenTurns() {
        val (_, home) = openTimeline()
        waitFor { home.list().holders<BizExpensingDriverScoreAdapter.TripCompletedDriverScoreViewHolder>().size == 2 }
        home.list().getChildAt(1).performClick()
        // The controller is kept, not the activity, so that recreate can put the screen through a
        // configuration change.
        val screen = Robolectric.buildActivity(TripDetailsActivity::class.java, StartApp.awaitStarted(app)!!).setup()
        waitFor { screen.get().supportActionBar?.subtitle != null }

        // recreate destroys and rebuilds the activity, and the rebuilt screen must show the same
        // subtitle again.
        screen.recreate()
        waitFor { screen.get().supportActionBar?.subtitle != null }
        assertEquals(app.getString(io.moj.motion.timeline.R.string.trip_details_scoring_label, app.getString(R.string.yesterday)),
            screen.get().supportActionBar?.subtitle)
    }

    @Test
    fun aTripsTagPurposeAndNotesAreSavedFromItsCard() {
        val (_, home) = openTimeline()
        waitFor { home.list().holders<BizExpensingDriverScoreAdapter.TripCompletedDriverScoreViewHolder>().size == 2 }
        // tabTag on trip-1's card, whose tag is private, switches that card to its tag-editing
        // form.
        home.list().getChildAt(1).findViewById<View>(io.moj.motion.timeline.R.id.tabTag).performClick()
        waitFor { home.list().holders<BizExpensingTripCompletedTagAdapter.TripCompletedTagViewHolder>().isNotEmpty() }
        // single() requires exactly one card to be in tag mode.
        val card = home.list().holders<BizExpensingTripCompletedTagAdapter.TripCompletedTagViewHolder>().single().binding

        card.purposeEditText.setText("Client visit")
        card.addNotesEditText.setText("Parking paid")
        // The tag tap comes after both texts are typed. The wait below keys only on Tags, yet the
        // checks that follow expect Purpose and Notes to be stored as well.
        card.bizTags.businessTag.performClick()
        // Tags started as private, so exactly ["business"] shows that the tap replaced the tag
        // rather than adding one.
        waitFor { server.tripOf("trip-1")!!.get("Tags").toString() == "[\"business\"]" }

        val trip = server.tripOf("trip-1")!!
        assertEquals("Client visit", trip.get("Purpose").asString)
        assertEquals("Parking paid", trip.get("Notes").asString)
        assertEquals("[\"business\"]", trip.get("Tags").toString())
    }

    /** Filters the timeline on business trips; returns the filter results screen. */
    private fun filterOnBusinessTrips(home: HomeActivity): TimelineFilterActivity {
        waitFor { home.list().holders<BizExpensingDriverScoreAdapter.TripCompletedDriverScoreViewHolder>().size == 2 }
        home.findViewById<View>(io.moj.motion.timeline.R.id.btnFilter).performClick()
        // Idling lets the filter dialog fragment attach before its views are looked up.
        shadowOf(Looper.getMainLooper()).idle()
        // The filter dialog is taken to be the last fragment added to home.
        val dialog = (home as FragmentActivity).supportFragmentManager.fragments.last().requireView()
        // Only the business box is ticked, so only trips tagged business may pass.
        dialog.findViewById<CheckBox>(io.moj.motion.timeline.R.id.chkFilterBusiness).isChecked = true
        dialog.findViewById<View>(io.moj.motion.timeline.R.id.btnFilterApply).performClick()
        // Applying the filter starts TimelineFilterActivity, and the returned screen is built from
        // that Intent.
        val results = StartApp.awaitStarted(app)!!
        assertEquals(TimelineFilterActivity::class.java.name, results.component?.className)
        return Robolectric.buildActivity(TimelineFilterActivity::class.java, results).setup().get()
    }

    @Test
    fun theFilterListsOnlyTheTripsWithTheChosenTag() {
        val (vehicleId, home) = openTimeline()
        val results = filterOnBusinessTrips(home)
        // The results load on their own, separately from home's list, so they are awaited again.
        waitFor { results.list().holders<BizExpensingDriverScoreAdapter.TripCompletedDriverScoreViewHolder>().isNotEmpty() }

        // the older trip, tagged business, and neither the private trip nor the event
        assertEquals(listOf("trip-2"), results.list().holders<BizExpensingDriverScoreAdapter.TripCompletedDriverScoreViewHolder>()
            .map { (it.binding.item as TimelineListItemModel.TimelineItemModel).timelineItem.result?.id })
        assertEquals(2, results.list().childCount) // its date header and its card
        // The filter reaches the server as reasonCodes=business on the vehicle's timeline request.
        assertTrue(server.requests.any { it.path!!.startsWith("/sf/vehicles/$vehicleId/timeline?") && it.path!!.contains("reasonCodes=business") })
    }

    @Test
    fun exportingTheFilterResultsEmailsTheReport() {
        val (vehicleId, home) = openTimeline()
        val results = filterOnBusinessTrips(home)
        waitFor { results.list().holders<BizExpensingDriverScoreAdapter.TripCompletedDriverScoreViewHolder>().isNotEmpty() }

        results.findViewById<View>(io.moj.motion.timeline.R.id.btnExportResult).performClick()
        // Idling lets the export options dialog show before its third option is tapped.
        shadowOf(Looper.getMainLooper()).idle()
        (results.supportFragmentManager.fragments.last() as DialogFragment).requireDialog().findViewById<View>(R.id.txt_option_three).performClick()
        val confirmation = app.getString(io.moj.motion.timeline.R.string.dialog_export_success)
        waitFor { StartApp.describe(results).contains(confirmation) }

        assertTrue(StartApp.describe(results).contains(confirmation))
        // single() requires exactly one export to reach the server, and its vehicles field must be
        // a JSON array holding only this vehicle.
        val export = server.exportsReceived().single()
        assertEquals("[\"$vehicleId\"]", export.get("vehicles").toString())
    }
}
