/*
 * Seeds timeline events of twelve types on the test server inside the sign-in block, before the
 * app starts, so the timeline's first load already holds them. Each test then opens home's
 * Timeline tab, taps an event row and builds the detail activity by hand from the intent that tap
 * started. It then checks which fragment fills the content container and what text the screen
 * shows. The tap must come before each build, because StartApp.awaitStarted returns the intent
 * that the tap launched.
 */
package io.moj.mobile.android.motion.ui.settings.notifications.details

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import io.moj.mobile.android.motion.AppTest
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.home.HomeActivity
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.waitFor
import io.moj.mobile.android.motion.ui.splash.SplashActivity
import io.moj.motion.timeline.view.adapterdelegate.BizExpensingEventAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.host.StartApp
import java.time.Instant

/** The detail screens of the events, each opened by tapping its event on home's Timeline tab. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp") // a tall screen: every event shows
class NotificationDetailTest : AppTest() {

    @Test
    fun eachTimelineEventOpensTheDetailScreenOfItsType() {
        // One position map serves as the actor of the geofence and seatbelt events and as the base
        // of the geofence's location, which adds a name and a radius through map-plus-pair.
        val here = mapOf("latitude" to 49.28, "longitude" to -123.12)
        // Reads a string resource, for the events whose screen shows fixed text rather than a
        // field of the event.
        fun s(id: Int) = app.getString(id)
        // each event's fields, its detail screen and a text that screen shows
        val events = listOf(
            Triple(mapOf("timelineType" to "DTC", "object" to mapOf("name" to "P0300", "summary" to "Random misfire")), DtcNotificationFragment::class.java, "P0300"),
            Triple(mapOf("timelineType" to "RECALL", "object" to mapOf("name" to "AIR BAGS", "summary" to "The inflator may rupture.")), RecallNotificationFragment::class.java, "AIR BAGS"),
            Triple(mapOf("timelineType" to "LOW_BATTERY"), LowBatteryNotificationDetailFragment::class.java, s(R.string.notification_details_low_battery_content)),
            Triple(mapOf("timelineType" to "LOW_FUEL", "name" to "Fuel at 10%", "summary" to "About 40 km left"), LowFuelNotificationDetailFragment::class.java, "Fuel at 10%"),
            Triple(mapOf("timelineType" to "CAR_ADDED", "summary" to "Family car joined"), NewCarNotificationDetailFragment::class.java, "Family car joined"),
            Triple(mapOf("timelineType" to "BATTERY_PREDICTION"), BatteryPredictionFragment::class.java, s(R.string.notifications_details_battery_prediction_title)),
            Triple(mapOf("timelineType" to "AIR_FILTER_PREDICTION"), AirFilterPredictionFragment::class.java, s(R.string.notifications_details_air_filter_title)),
            Triple(mapOf("timelineType" to "OIL_LEVEL"), NotificationDetailFragment::class.java, s(R.string.notifications_details_low_oil_level_title)),
            Triple(mapOf("timelineType" to "ENGINE_LIGHT"), BasicNotificationDetailFragment::class.java, s(R.string.notification_details_engine_light_title)),
            Triple(mapOf("timelineType" to "ENTERED_GEOFENCE", "actor" to here, "location" to here + ("name" to "Office") + ("radius" to 200.0)),
                GeofenceNotificationDetailFragment::class.java, "Entered Office"),
            Triple(mapOf("timelineType" to "SEATBELT", "actor" to here), MapNotificationDetailFragment::class.java, s(R.string.settings_notifications_seatbelt_not_engaged)),
            // a tow without the vehicle's position has no map to show: the basic screen shows its name
            Triple(mapOf("timelineType" to "TOW", "name" to "Towed from Main St", "summary" to "Your car is being towed"), BasicNotificationDetailFragment::class.java, "Towed from Main St"))
        // The vehicle is added one day (86,400,000 ms) before now, while the oldest seeded event
        // is 12 × 600 = 7,200 s old, so every event is later than the vehicle.
        signIn(vehicleAddedOn = System.currentTimeMillis() - 86_400_000L) { demo ->
            events.forEachIndexed { n, (fields, _, _) ->
                val at = Instant.now().minusSeconds(600L * (n + 1)).toString()
                // Event n is published 600·(n+1) seconds ago: the first is 10 minutes old and the
                // twelfth 120 minutes old. Row n is later paired with event n, which holds only if
                // the list shows the newest event first.
                server.seedTimelineEvent(demo.vehicleId, fields + mapOf("published" to at, "startTime" to at))
            }
        }
        // The cast fails unless the start ends on the home screen.
        val home = StartApp.run(app, Intent(app, SplashActivity::class.java)) as HomeActivity
        home.findViewById<View>(R.id.action_timeline).performClick()
        // looked up each time: until the tab's list shows, the drawer's list is the only one
        fun rows() = home.findViewById<RecyclerView>(io.moj.motion.timeline.R.id.recycler).let { list ->
            (0 until list.childCount).map { list.getChildAt(it) }.filter { list.getChildViewHolder(it) is BizExpensingEventAdapter.EventViewHolder }
                .sortedBy { list.getChildAdapterPosition(it) } }
        // Only event-holder rows are counted, so other row kinds are not. Sorting by adapter
        // position puts the rows in list order, because child order need not match it.
        waitFor { rows().size == events.size }

        // When waitFor ends without the counts matching, this reports both counts.
        assertEquals(events.size, rows().size)
        // rows read anew for each event: a refresh of the timeline may bind a row view to another event
        events.forEachIndexed { n, event ->
            waitFor { rows().size == events.size }
            // Row n is expected to belong to event n, from the newest-first order of the seeding
            // times.
            rows()[n].performClick()
            // The !! fails the test here if the tap started no activity. setup() drives the
            // activity through create, start and resume.
            val detail = Robolectric.buildActivity(NotificationDetailActivity::class.java, StartApp.awaitStarted(app)!!).setup().get()
            // The fragment is checked only after the expected text appears.
            waitFor { StartApp.describe(detail).contains(event.third) }
            // The classes are compared for equality, so a subclass of the expected fragment fails
            // this check.
            assertEquals(event.second, detail.supportFragmentManager.findFragmentById(R.id.container_content)!!.javaClass)
            // The failure message is the whole screen description, so a failure shows what the
            // screen held.
            assertTrue(StartApp.describe(detail), StartApp.describe(detail).contains(event.third))
        }
    }

    /**
     * This tow is the reverse of the one in the list above: it has a position but no name, and it
     * still gets the basic screen.
     */
    @Test
    fun aTowWithItsPositionButNoNameOpensTheBasicScreen() {
        signIn(vehicleAddedOn = System.currentTimeMillis() - 86_400_000L) { demo ->
            val at = Instant.now().minusSeconds(600L).toString()
            server.seedTimelineEvent(demo.vehicleId, mapOf("timelineType" to "TOW", "actor" to mapOf("latitude" to 49.28, "longitude" to -123.12),
                "summary" to "Your car is being towed", "published" to at, "startTime" to at))
        }
        val home = StartApp.run(app, Intent(app, SplashActivity::class.java)) as HomeActivity
        home.findViewById<View>(R.id.action_timeline).performClick()
        // Only one event is seeded, so the first event-holder row is that tow.
        fun row() = home.findViewById<RecyclerView>(io.moj.motion.timeline.R.id.recycler).let { list ->
            (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { list.getChildViewHolder(it) is BizExpensingEventAdapter.EventViewHolder } }
        waitFor { row() != null }
        row()!!.performClick()
        val detail = Robolectric.buildActivity(NotificationDetailActivity::class.java, StartApp.awaitStarted(app)!!).setup().get()
        // The check uses `is`, so a subclass of BasicNotificationDetailFragment also passes here,
        // unlike the exact class check above.
        waitFor { detail.supportFragmentManager.findFragmentById(R.id.container_content) is BasicNotificationDetailFragment }
    }
}
