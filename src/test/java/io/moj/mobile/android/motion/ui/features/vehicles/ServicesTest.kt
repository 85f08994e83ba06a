/*
 * Exercises Home's Services tab and the gas station and repair shop screens it opens, using data
 * seeded on the server and a fixed device location. Each test signs in first. servicesTab runs the
 * app from the splash screen, taps the tab and returns the row titles. open sets the location,
 * taps a row and builds the activity whose start that tap requested. Screen content arrives
 * asynchronously, so screens are read as text through StartApp.describe and polled with waitFor.
 * The gas station test changes sort order and fuel grade through the filter sheet, then the map.
 * The repair shop test opens a shop's details. The last test follows the smart fuel notification's
 * intent.
 */
package io.moj.mobile.android.motion.ui.features.vehicles

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import io.moj.mobile.android.motion.AppTest
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.GasStationsActivityV2
import io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.list.GasStationsAdapterV2
import io.moj.mobile.android.motion.ui.features.vehicles.repairShops.RepairShopsActivity
import io.moj.mobile.android.motion.ui.settings.notifications.details.NotificationDetailActivity
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.waitFor
import io.moj.mobile.android.motion.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowToast
import standin.host.ShadowFusedLocationProviderClient
import standin.host.ShadowGoogleMap
import standin.host.ShadowSupportMapFragment
import standin.host.StartApp

/** Home's Services tab, the gas stations and repair shops it opens. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1200dp") // a tall screen: the whole list shows
class ServicesTest : AppTest() {

    @Before
    fun start() {
        signIn()
    }

    /** Home's Services tab, tapped: the titles of its rows (a tap on the row's title is a tap on the row). */
    private fun servicesTab(): List<TextView> {
        val home = StartApp.run(app, Intent(app, SplashActivity::class.java))
        // The click switches Home to the Services tab; idling runs the resulting layout, so the
        // list's rows exist before they are read.
        home.findViewById<View>(R.id.action_services).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val list = home.findViewById<android.view.ViewGroup>(R.id.services_list)
        // Only rows that are laid out are children of the list, which is why the tall-screen
        // qualifier is needed for all four to be found.
        return (0 until list.childCount).map { list.getChildAt(it).findViewById(R.id.title) }
    }

    /** Taps the Services tab's row [title], the device being downtown; returns the screen it opens. */
    private fun open(title: Int): Activity {
        ShadowFusedLocationProviderClient.at(49.2827, -123.1207)
        val rows = servicesTab()
        (rows.first { it.text == app.getString(title) }.parent as View).performClick()
        // If no activity was started, this fails and puts the latest toast in the message, so a
        // refused location shows up there.
        val next = StartApp.awaitStarted(app) ?: error("nothing opened: ${ShadowToast.getTextOfLatestToast()}")
        // The started intent's class is loaded by name and built with that same intent, because
        // Robolectric records activity starts but does not perform them.
        return Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
    }

    @Test
    fun theServicesTabOffersTheFlavoursServicesAndNeedsTheDevicesLocation() {
        val rows = servicesTab()
        assertEquals(listOf("Roadside assistance", "Repair shops", "Gas stations", "Tire scan"), rows.map { it.text.toString() })

        (rows[1].parent as View).performClick()
        assertEquals(app.getString(R.string.services_location_unavailable), ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun gasStationsNearTheUserAreListedNearestFirstOrCheapestFirstInTheChosenGrade() {
        server.seedGasStation(mapOf("stationName" to "Harbour Fuel", "latitude" to 49.29, "longitude" to -123.12,
            "unleadedPrice" to 1.89, "premiumPrice" to 2.19, "dieselPrice" to 1.99))
        server.seedGasStation(mapOf("stationName" to "Corner Gas", "latitude" to 49.283, "longitude" to -123.121,
            "unleadedPrice" to 1.95, "premiumPrice" to 2.09))
        // This station is far from the device's location; the test expects only the two nearby
        // stations to be listed.
        server.seedGasStation(mapOf("stationName" to "Far Away Gas", "latitude" to 47.6, "longitude" to -122.3, "unleadedPrice" to 1.5))
        val screen = open(R.string.services_gas_stations) as FragmentActivity
        assertEquals(GasStationsActivityV2::class.java, screen.javaClass)
        // Station names are the described lines ending in "Gas" or "Fuel", trimmed, in the order
        // they appear on screen.
        fun names() = StartApp.describe(screen).lines().filter { it.endsWith("Gas") || it.endsWith("Fuel") }.map { it.trim() }
        waitFor { names().isNotEmpty() }
        assertEquals(listOf("Corner Gas", "Harbour Fuel"), names())
        // "$1.95" is Corner Gas's regular price. The assertion's message is the whole screen
        // description, so a failure shows what was on screen.
        assertTrue(StartApp.describe(screen), StartApp.describe(screen).contains("$1.95"))
        assertTrue(StartApp.describe(screen), StartApp.describe(screen).contains("0.5 mi")) // Harbour Fuel, 0.8 km away

        /** Picks [option] in the fuel type sheet's group [group]. */
        fun pick(option: String, group: Int = R.id.radio_group) {
            screen.findViewById<View>(R.id.btn_filter_fuel_type).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val g = screen.supportFragmentManager.fragments.last().requireView().findViewById<android.view.ViewGroup>(group)
            (0 until g.childCount).map { g.getChildAt(it) as RadioButton }.first { it.text == option }.performClick()
        }
        // Sorting by price at Regular puts Harbour Fuel (1.89) before Corner Gas (1.95).
        pick("Price", R.id.radio_group_sort)
        waitFor { names() == listOf("Harbour Fuel", "Corner Gas") }
        // At Premium, Corner Gas (2.09) is cheaper than Harbour Fuel (2.19), so Corner Gas comes
        // first again. The last station request must carry sortByFuelType=2.
        pick("Premium")
        waitFor { StartApp.describe(screen).contains("$2.09") }
        assertTrue(server.requests.last { it.path!!.startsWith("/Fuel/stations/location") }.path!!.contains("sortByFuelType=2"))
        assertTrue(StartApp.describe(screen).contains("$2.19"))
        assertEquals(listOf("Corner Gas", "Harbour Fuel"), names())

        // a station without diesel shows no price and no price label, after those with one
        pick("Diesel")
        waitFor { StartApp.describe(screen).contains("$1.99") }
        // Only Harbour Fuel has a diesel price (1.99), so it leads, with Corner Gas after it.
        assertEquals(listOf("Harbour Fuel", "Corner Gas"), names())
        // Lines equal to "Average" or starting with "$0" are kept. Exactly one "Average" and no
        // "$0" line must be left, so the missing diesel price is not shown as zero.
        assertEquals(StartApp.describe(screen), listOf("Average"), StartApp.describe(screen).lines().map { it.trim() }.filter { it == "Average" || it.startsWith("$0") })
        pick("Regular")
        // The grade goes back to Regular before the map opens, so the marker snippets show regular
        // prices.
        waitFor { StartApp.describe(screen).contains("$1.89") }

        // the map of the same stations, a marker each with its price, and its list cheapest first too
        shadowOf(screen).clickMenuItem(R.id.action_map)
        // These lambdas read the fragments again on every call, since the map fragment appears
        // only after the menu click has been handled.
        val mapFragment = { screen.supportFragmentManager.fragments.last().childFragmentManager.fragments.firstOrNull() }
        // Markers are read through the shadow of the map held by the shadow of the map fragment;
        // the list is empty until that fragment exists.
        val markers = { mapFragment()?.let { Shadow.extract<ShadowGoogleMap>(Shadow.extract<ShadowSupportMapFragment>(it).map).markers }.orEmpty() }
        waitFor { markers().size >= 2 }
        // Markers without a snippet are left out, and only the station markers with their price
        // and grade are compared.
        assertEquals(setOf("Corner Gas: $1.95 Regular", "Harbour Fuel: $1.89 Regular"),
            markers().filter { it.snippet != null }.map { "${it.title}: ${it.snippet}" }.toSet())
        val sheet = screen.supportFragmentManager.fragments.last().requireView().findViewById<RecyclerView>(R.id.gas_stations_recycler)
        // The sheet's adapter keeps price order at Regular: Harbour Fuel (1.89), then Corner Gas
        // (1.95).
        assertEquals(listOf("Harbour Fuel", "Corner Gas"), (sheet.adapter as GasStationsAdapterV2).stations.map { it.stationName })
    }

    @Test
    fun repairShopsNearTheUserOpenTheirDetails() {
        // Main St Auto is seeded farther north than Gastown Garage, so it is the farther of the
        // two shops from the device.
        server.seedRepairShop(mapOf("name" to "Main St Auto", "address" to "12 Main St", "latitude" to 49.30, "longitude" to -123.12))
        server.seedRepairShop(mapOf("name" to "Gastown Garage", "address" to "3 Water St", "latitude" to 49.284, "longitude" to -123.12,
            "averageRating" to 4.5, "ratingCount" to 12,
            "details" to mapOf("phone" to "+16045550199", "amenities" to listOf("Loaner car", "Wi-Fi"))))
        val screen = open(R.string.services_repair_shops)
        assertEquals(RepairShopsActivity::class.java, screen.javaClass)
        fun texts() = StartApp.describe(screen).lines().map { it.trim() }
        waitFor { texts().contains("Main St Auto") }
        // The nearer shop must be listed above the farther one.
        assertTrue(texts().indexOf("Gastown Garage") < texts().indexOf("Main St Auto"))
        assertTrue(texts().toString(), texts().contains("•  1.2 mi")) // Main St Auto, 1.9 km away

        // The first row is the nearer Gastown Garage; its details load asynchronously, hence the
        // wait for one of its amenities.
        screen.findViewById<RecyclerView>(R.id.repair_shops_recycler).getChildAt(0).performClick()
        waitFor { texts().contains("Loaner car") }
        // The phone is checked with contains because it is shown formatted, not as the seeded
        // string.
        assertTrue(texts().toString(), texts().containsAll(listOf("Gastown Garage", "Wi-Fi")) && texts().any { it.contains("555-0199") })
    }

    @Test
    fun theSmartFuelNotificationOpensTheStationRecommendedNearTheVehicle() {
        // The app is run once, already signed in, before the notification's intent is used.
        StartApp.run(app, Intent(app, SplashActivity::class.java))
        // A single smart fuel intent for the signed-in vehicle is used to build both screens
        // below.
        val notification = NotificationDetailActivity.newIntentForSmartFuel(app, demo.vehicleId, "Family car")
        Robolectric.buildActivity(GasStationsActivityV2::class.java, notification).setup()
        val obsolete = app.getString(R.string.settings_notifications_smart_fuel_recommendation_obsolete)
        // With no stations seeded yet, the test expects the toast saying the recommendation is
        // obsolete.
        waitFor { ShadowToast.getTextOfLatestToast() == obsolete }
        assertEquals(obsolete, ShadowToast.getTextOfLatestToast())

        server.seedGasStation(mapOf("stationName" to "Harbour Fuel", "latitude" to 49.29, "longitude" to -123.12, "unleadedPrice" to 1.89))
        server.seedGasStation(mapOf("stationName" to "Corner Gas", "latitude" to 49.283, "longitude" to -123.121, "unleadedPrice" to 1.95))
        val screen = Robolectric.buildActivity(GasStationsActivityV2::class.java, notification).setup().get()
        waitFor { StartApp.describe(screen).contains("Harbour Fuel") }
        // Once stations are seeded, a new screen from the same intent must show only Harbour Fuel
        // at 1.89, the cheaper one, and not Corner Gas.
        assertTrue(StartApp.describe(screen), StartApp.describe(screen).contains("$1.89") && !StartApp.describe(screen).contains("Corner Gas"))
    }
}
