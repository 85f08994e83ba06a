/*
 * Drives the signed-in app from its splash screen to home and checks what home shows against the
 * server's seeded account. It covers the map's markers and the overview, the street view reached
 * from a marker's window, the vehicle selector, vehicle changes that arrive by stream or by
 * polling, and the overview's cards along with what each card's action opens. Each test starts
 * signed in and reaches home through home(), which fails unless the start ends on HomeActivity.
 * mapOf() reads the map's shadow out of home's fragment tree. Waits go through waitFor, or through
 * await, which advances the looper clock a tenth of the polling period per step.
 */
package io.moj.mobile.android.motion.ui.home

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.android.gms.maps.StreetViewPanoramaOptions
import androidx.core.app.NotificationCompat
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import io.moj.mobile.android.motion.AppTest
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.features.common.overview.OverviewFragment
import io.moj.mobile.android.motion.ui.home.selector.AssetSelectorActivity
import io.moj.mobile.android.motion.ui.shared.streetview.StreetViewActivity
import io.moj.mobile.android.motion.ui.settings.autoCrashNotification.AutoCrashNotificationActivity
import io.moj.mobile.android.motion.ui.settings.cars.edit.CarActivity
import io.moj.mobile.android.motion.ui.settings.geofence.GeofenceActivity
import io.moj.mobile.android.motion.ui.sos.SosActivity
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.waitFor
import io.moj.mobile.android.motion.ui.splash.SplashActivity
import io.moj.motion.base.preferences.Preference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import standin.host.Fcm
import standin.host.ShadowGoogleMap
import standin.host.ShadowSupportMapFragment
import standin.host.StartApp
import java.time.Duration

/** Home after a signed-in start: the map and overview of the vehicles, the vehicle selector, the cards and the live updates. */
@RunWith(RobolectricTestRunner::class)
class HomeTest : AppTest() {

    /**
     * Runs before each test, so every test starts signed in; home() then asserts that the start
     * from the splash screen ends on HomeActivity.
     */
    @Before
    fun start() {
        signIn()
    }

    /**
     * StartApp.run starts from SplashActivity and returns the activity the start ends on. The also
     * block fails the test right here unless that is HomeActivity, so later view and fragment
     * lookups never run against another screen.
     */
    private fun home(): Activity = StartApp.run(app, Intent(app, SplashActivity::class.java)).also {
        assertEquals(HomeActivity::class.java, it.javaClass)
    }

    private fun mapOf(home: Activity): ShadowGoogleMap {
        // HomeFragment is found by its tag and the map fragment by its container id in
        // HomeFragment's child manager. The !! makes a missing fragment fail here rather than at a
        // later marker read.
        val homeFragment = (home as FragmentActivity).supportFragmentManager.findFragmentByTag(HomeFragment.TAG)!!
        val mapFragment = homeFragment.childFragmentManager.findFragmentById(R.id.container_map)!!
        // There are two extractions. The first gets the map fragment's shadow, whose map is the
        // GoogleMap; the second gets that map's shadow, which holds the markers and listeners the
        // assertions read.
        return Shadow.extract(Shadow.extract<ShadowSupportMapFragment>(mapFragment).map)
    }

    @Test
    fun homeShowsTheConnectedVehicleOnTheMapWithItsOverview() {
        val home = home()

        // The screen's description is also the failure message, so a failing check prints what was
        // on screen.
        val screen = StartApp.describe(home)
        assertTrue(screen, screen.contains("Family car") && screen.contains("Overview"))
        // the device reported the car parked just now
        waitFor { home.findViewById<TextView>(R.id.txt_title_last_updated).text == app.getString(R.string.just_now) }
        assertEquals("PARKED -", home.findViewById<TextView>(R.id.txt_title_offline_mark).text.toString())
        // single() fails unless the map holds exactly one marker.
        val marker = mapOf(home).markers.single()
        assertEquals("Family car", marker.title)
        // Coordinates are compared within 1e-4 degrees, so small rounding on the way from the
        // server to the marker does not fail the check.
        assertEquals(49.2827, marker.position.latitude, 1e-4)
        assertEquals(-123.1207, marker.position.longitude, 1e-4)

        // the VIN details' answer rereads the stored record: the details are not asked for again
        val vinCalls = { server.requests.count { it.path == "/v2/vehicles/${demo.vehicleId}/vin" } }
        // One settle is three rounds of one second of main-looper time plus 200 ms of real time,
        // so both queued main-thread work and background network answers get to run.
        val settle = { repeat(3) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); Thread.sleep(200) } }
        settle()
        // The VIN requests are counted, the app settles again, and they are counted once more. Any
        // request made after the first settle would raise the second count.
        val asked = vinCalls()
        settle()
        assertEquals(asked, vinCalls())

        // street view: the button shows the car's window, whose tap opens the street where the car stands
        home.findViewById<View>(io.moj.mobile.android.motion.generic.R.id.fab_street_view).performClick()
        // The street view button is expected to open the marker's info window before anything is
        // tapped.
        assertTrue(marker.isInfoWindowShown)
        // The shadow map keeps the listener that home registered; calling it with the marker
        // stands for the user's tap on the window.
        mapOf(home).infoWindowClickListener!!.onInfoWindowClick(marker)
        // awaitStarted returns the intent the tap started. StreetViewActivity is built from it by
        // hand, and its title must be the car's name.
        val street = Robolectric.buildActivity(StreetViewActivity::class.java, StartApp.awaitStarted(app)).setup().get()
        assertEquals("Family car", street.supportActionBar?.title)
        // The panorama fragment's arguments carry StreetViewPanoramaOptions under that key, and
        // its position must equal the marker's.
        val panorama = street.supportFragmentManager.findFragmentById(R.id.container_content)!!.requireArguments()
        assertEquals(marker.position, panorama.getParcelable<StreetViewPanoramaOptions>("StreetViewPanoramaOptions")!!.position)
    }

    @Test
    fun theSelectorListsEveryVehicle() {
        // A second, stopped vehicle is seeded for the signed-in user before home starts, so the
        // map must show two markers.
        server.seedVehicle(demo.userId, mapOf("Name" to "Camper van", "Location" to StartApp.location(49.25, -123.1),
            "VehicleStatus" to mapOf("Status" to "Stopped")))
        val home = home()
        assertEquals(2, mapOf(home).markers.size)

        home.findViewById<android.view.View>(R.id.btn_selector).performClick()
        // The selector button starts an activity; its intent is checked by class name and then
        // built by hand, since Robolectric only records started activities.
        val selector = StartApp.awaitStarted(app)!!
        assertEquals(AssetSelectorActivity::class.java.name, selector.component?.className)
        val screen = Robolectric.buildActivity(AssetSelectorActivity::class.java, selector).setup().get()
        // The selector fills its list asynchronously, so both names are awaited rather than read
        // once.
        waitFor { StartApp.describe(screen).let { it.contains("Family car") && it.contains("Camper van") } }
    }

    /** Lets the main looper's clock run a tenth of a polling period at a time, until [done]. */
    private fun await(done: () -> Boolean) =
        waitFor(Duration.ofMillis(app.resources.getInteger(R.integer.update_service_polling_period_ms) / 10L), done)

    @Test
    fun aVehicleChangedInTheServerReachesTheMapOverTheWebsocketOrByPollingWhileItIsDown() {
        // The update services are hosted before home starts, so both the websocket streams and the
        // polling run in this test.
        StartApp.hostUpdateServices(app)
        val map = mapOf(home())
        val polls = { server.requests.count { it.path == "/v2/vehicles?top=50" } }
        // The wait ends once the user's open streams are exactly vehicles and mojios. Only then is
        // the poll count taken, so polls made while connecting are left out.
        await { server.streamsOf(demo.userId) == setOf("vehicles", "mojios") }
        val before = polls()

        // While the streams are open, the change must reach the map with no new poll of the
        // vehicle list: the count must still equal before.
        server.changeVehicle(demo.vehicleId, mapOf("Name" to "Red car", "Location" to StartApp.location(49.3, -123.2)))
        await { map.markers.single().title == "Red car" }
        assertEquals("Red car", map.markers.single().title)
        assertEquals(49.3, map.markers.single().position.latitude, 1e-4)
        assertEquals(before, polls())

        // Closing the streams leaves polling as the only path. The next change must still arrive,
        // and the poll count must rise above before.
        server.closeStreams()
        server.changeVehicle(demo.vehicleId, mapOf("Name" to "Blue car"))
        await { map.markers.single().title == "Blue car" }
        assertEquals("Blue car", map.markers.single().title)
        assertTrue(polls() > before)
    }

    @Test
    fun homeShowsTheCardsOfTheAccountsDataAndEachTapOpensWhatItOffers() {
        // The SOS contact and the gas station give the Need help? and Recommended gas station
        // cards their data.
        server.seedSosContact(demo.userId, "Sam Driver", "+15550111")
        server.seedGasStation(mapOf("stationName" to "Harbour Fuel", "address1" to "1 Harbour St", "latitude" to 49.29, "longitude" to -123.12, "unleadedPrice" to 1.89))
        StartApp.hostUpdateServices(app)
        // The app must store the issued FCM token before home starts; the smart fuel notification
        // at the end comes as a push.
        Fcm.issue("fcm-token-1")
        waitFor { Preference.FCM_INSTANCE_ID_FOR_OLD_SENDER_ID.getValue(app) != null }
        val home = home() as FragmentActivity
        val overview = home.supportFragmentManager.findFragmentByTag(HomeFragment.TAG)!!
            .childFragmentManager.findFragmentByTag(OverviewFragment.TAG)!!
        val pager = overview.requireView().findViewById<ViewPager>(R.id.contextual_cards_pager)
        // Maps each expected card title to what its action starts: an activity class name, or for
        // the station, the intent's data string, a geo query for the station's URL-encoded
        // address.
        val opens = mapOf("Need help?" to SosActivity::class.java.name, "Complete your car profile" to CarActivity::class.java.name,
            "Create a geofence" to GeofenceActivity::class.java.name, "Automatic crash detection" to AutoCrashNotificationActivity::class.java.name,
            "Recommended gas station" to "geo:0,0?q=1%20Harbour%20St")
        // Shows the page without animation and idles the looper so its fragment resumes. The
        // single resumed child fragment is the card on screen.
        fun card(page: Int): View {
            pager.setCurrentItem(page, false)
            shadowOf(Looper.getMainLooper()).idle()
            return overview.childFragmentManager.fragments.single { it.isResumed }.requireView()
        }
        // Reads every page's title; a null adapter counts as zero pages.
        fun titles() = (0 until (pager.adapter?.count ?: 0)).map { card(it).findViewById<TextView>(R.id.txt_title).text.toString() }
        // the overview takes in the contacts quietly: its cards follow them at its next change, the car reporting its position
        await {
            // Each round moves the car and then compares the titles as a set. The wait ends only
            // when no expected card is missing and none is extra.
            moveTheCar()
            titles().toSet() == opens.keys
        }

        // Taps each card's action in page order and records its title.
        val shown = (0 until pager.adapter!!.count).map { page ->
            val card = card(page)
            val title = card.findViewById<TextView>(R.id.txt_title).text.toString()
            card.findViewById<View>(R.id.btn_action).performClick()
            // peek waits without taking the intent; nextStartedActivity then removes it, so the
            // next card's check sees only its own start.
            waitFor { shadowOf(app).peekNextStartedActivity() != null }
            val started = shadowOf(app).nextStartedActivity
            // The title is the failure message. The class name is used when the intent has a
            // component, and the data string otherwise.
            assertEquals(title, opens[title], started.component?.className ?: started.dataString)
            title
        }
        // Compared as sets, so the order of the pages does not matter.
        assertEquals(opens.keys, shown.toSet())

        // a long press on the station's card has the server push its smart fuel notification, which opens the station
        card(shown.indexOf("Recommended gas station")).findViewById<View>(R.id.btn_action).performLongClick()
        // The wait ends once a notification titled Smart fuel is posted; single then also fails if
        // there is more than one.
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        waitFor { notifications.allNotifications.any { it.extras.getString(NotificationCompat.EXTRA_TITLE) == "Smart fuel" } }
        val smartFuel = notifications.allNotifications.single { it.extras.getString(NotificationCompat.EXTRA_TITLE) == "Smart fuel" }
        assertTrue(smartFuel.extras.getString(NotificationCompat.EXTRA_TEXT)!!.contains("Harbour Fuel"))
        // The intent saved in the notification's PendingIntent is read through its shadow. The
        // activity it names is loaded by class name and built from it, and it must show the
        // station.
        val opened = shadowOf(smartFuel.contentIntent).savedIntent
        val station = Robolectric.buildActivity(Class.forName(opened.component!!.className) as Class<Activity>, opened).setup().get()
        waitFor { StartApp.describe(station).contains("Harbour Fuel") }
    }
}
