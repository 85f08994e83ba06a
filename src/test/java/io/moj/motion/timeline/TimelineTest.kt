package io.moj.motion.timeline

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import io.moj.motion.data.repository.vehicle.VehicleInfoRepository
import io.moj.motion.timeline.view.fragment.TimelineHomeOldFragment
import io.moj.motion.timeline.view.activities.TripDetailsActivity
import org.koin.core.context.KoinContextHandler
import io.moj.mobile.android.motion.App
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.home.HomeActivity
import io.moj.mobile.android.motion.ui.splash.SplashActivity
import io.moj.motion.timeline.view.adapterdelegate.TripCompletedMapAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import standin.host.StartApp
import java.util.concurrent.TimeUnit

/** The timeline of the selected vehicle: its list (J8), a trip's details (J9) and trip tags (J10). */
/** Hosts the timeline list (the old form, as timeline_business_expensing_enabled is off) as home's Timeline tab does. */
class TimelineTabHost : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.BrandTheme_Branded)
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.container_content })
        supportFragmentManager.beginTransaction()
            .add(R.id.container_content, TimelineHomeOldFragment().apply { arguments = intent.extras }).commitNow()
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1200dp") // a tall screen: the whole list shows
class TimelineTest {

    private val app = RuntimeEnvironment.getApplication() as App
    private val server = StandInServer().start()
    private val day = TimeUnit.DAYS.toMillis(1)
    private val now = System.currentTimeMillis()

    @After
    fun stop() = server.shutdown()

    /**
     * Signs in with a vehicle that has two trips and runs the start until it opens home; then shows
     * the vehicle's timeline as home's Timeline tab does (HomeActivity.showView), in [TimelineTabHost]:
     * home's map needs Google Maps, absent here, so home itself can't run yet.
     */
    private fun openTimeline(): Pair<String, TimelineTabHost> {
        StartApp.pointAt(app, server)
        val vehicleId = StartApp.seedDemoAccount(server).vehicleId
        listOf(1L, 2L).forEach { n ->
            server.seedTrip(vehicleId, mapOf("Id" to "trip-$n", "VehicleId" to vehicleId,
                "StartTimestamp" to now - n * day - 1_800_000, "EndTimestamp" to now - n * day,
                "Duration" to 1_800_000, "Distance" to mapOf("Value" to 12.5 * n, "DistanceUnit" to "Kilometers"),
                "Polyline" to "_p~iF~ps|U_ulLnnqC_mqNvxq`@"))
        }
        StartApp.signIn(app)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertEquals(HomeActivity::class.java.name, StartApp.awaitStarted(app)?.component?.className)
        val vehicle = KoinContextHandler.get().get<VehicleInfoRepository>().getVehicleById(vehicleId)!!
        val tab = TimelineHomeOldFragment.newArgument(vehicle.id!!, vehicle.createdOn!!, vehicle.name!!, StartApp.DEMO_EMAIL)
        return vehicleId to Robolectric.buildActivity(TimelineTabHost::class.java, Intent(app, TimelineTabHost::class.java).putExtras(tab)).setup().get()
    }

    private fun await(condition: () -> Boolean) {
        for (i in 0 until 160) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
    }

    @Test
    fun theTimelineTabListsTheVehiclesTrips() {
        val (vehicleId, home) = openTimeline()
        val list = home.findViewById<RecyclerView>(io.moj.motion.timeline.R.id.recycler)
        fun tripCards() = (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }
            .filterIsInstance<TripCompletedMapAdapter.TripCompletedMapViewHolder>()
        await { tripCards().size == 2 }

        assertEquals(2, tripCards().size)
        assertTrue(server.requests.any { it.path!!.startsWith("/sf/vehicles/$vehicleId/timeline?") })
        assertTrue(StartApp.describe(home).contains(app.getString(R.string.yesterday)))
    }

    @Test
    fun tappingATripOpensItsDetails() {
        val (_, timeline) = openTimeline()
        val list = timeline.findViewById<RecyclerView>(io.moj.motion.timeline.R.id.recycler)
        await { list.childCount > 1 }
        // the newest trip's card follows its date header
        list.getChildAt(1).performClick()
        val details = StartApp.awaitStarted(app)!!
        assertEquals(TripDetailsActivity::class.java.name, details.component?.className)

        val screen = Robolectric.buildActivity(TripDetailsActivity::class.java, details).setup().get()
        await { server.requests.any { it.path == "/sf/trips/trip-1" } && screen.supportActionBar?.subtitle != null }

        assertEquals(app.getString(io.moj.motion.timeline.R.string.trip_details_scoring_label, app.getString(R.string.yesterday)),
            screen.supportActionBar?.subtitle)
        // the trip's 12.5 km and 30 minutes, in the default (imperial) units
        assertTrue(StartApp.describe(screen).lines().containsAll(listOf("  7.8", "  30mins")))
    }
}
