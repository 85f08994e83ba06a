/*
 * Drives the app from its splash screen through home's overview tiles to the battery, trouble-code
 * and recall screens, and checks what each screen shows and what it writes back to `server`. Each
 * test first signs in with changed vehicle fields and seeds records on `server`. It then calls
 * `openTile`, which runs the splash intent, taps the titled tile and builds a `SettingsActivity`
 * from the intent the app started. Detail screens are built the same way from the next started
 * intent by `started()`. Assertions read views by id or the text `StartApp.describe` renders, and
 * some read the records `server` holds afterwards.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.overview

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.LineChart
import io.moj.mobile.android.motion.AppTest
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.tapOverviewTile
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.waitFor
import io.moj.mobile.android.motion.ui.settings.SettingsActivity
import io.moj.mobile.android.motion.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.host.StartApp
import java.util.concurrent.TimeUnit

/**
 * A vehicle's health after a signed-in start, reached from home's overview tiles: its battery,
 * trouble codes and recalls.
 */
@RunWith(RobolectricTestRunner::class)
class VehicleHealthTest : AppTest() {

    /**
     * One day in milliseconds, used to step the seeded aggregates' end dates and the codes'
     * timestamps back one day at a time.
     */
    private val day = TimeUnit.DAYS.toMillis(1)
    /**
     * Read once per test instance, so every seeded date is relative to the same instant: the
     * battery reading is stamped `now`, and aggregate `n` ends at `now - n * day`.
     */
    private val now = System.currentTimeMillis()

    /** Signs in with the demo account, its vehicle changed by [vehicle] as its device reports it. */
    private fun signIn(vehicle: Map<String, Any?>) = signIn { server.changeVehicle(it.vehicleId, vehicle) }

    /** Starts the app and taps home's overview tile titled [title]; returns the screen it opens. */
    private fun openTile(title: Int): SettingsActivity {
        // The tile's click starts an intent rather than a live activity, so the next line takes
        // that intent and the line after builds the screen from it; `!!` fails the test if nothing
        // was started.
        tapOverviewTile(StartApp.run(app, Intent(app, SplashActivity::class.java)), title)
        val next = StartApp.awaitStarted(app)!!
        return Robolectric.buildActivity(SettingsActivity::class.java, next).setup().get()
    }

    /**
     * A missing view makes `.text` throw, so a wrong id fails the test at once rather than
     * comparing against null.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun theBatteryTileShowsTheStarterAndHybridBatteryAndItsTrendChart() {
        // The device reports 12.4 V with no risk and a hybrid charge of 87.5 %.
        val demo = signIn(mapOf("Battery" to mapOf("Value" to 12.4, "VoltageUnit" to "Volts", "RiskSeverity" to "None", "Timestamp" to now),
            "HybridBattery" to mapOf("HybridBatteryChargeLevel" to mapOf("Value" to 87.5))))
        // `n` runs 0..3, so 12600 mV ends today, 12300 one day back, 12000 two days back and 11000
        // three days back; the values are in millivolts, as `Units` says.
        listOf(12600, 12300, 12000, 11000).forEachIndexed { n, millivolts ->
            server.seedAggregate(demo.vehicleId, "Battery", mapOf("Average" to millivolts, "Count" to 4, "EndDate" to now - n * day, "Units" to "MilliVolts"))
        }
        val battery = openTile(R.string.overview_battery)
        waitFor { battery.findViewById<View>(R.id.root).visibility == View.VISIBLE }

        // The current reading is shown exactly as the device gave it, in volts.
        assertEquals("12.4", battery.text(R.id.batteryCurrentVoltageValue))
        // the mean of the newest three days
        assertEquals("12.3", battery.text(R.id.batteryAvgVoltageValue))
        // 87.5 must show as "87", so the fraction is dropped rather than rounded up to 88.
        assertEquals(app.getString(R.string.mr1_charged_percent, "87"), battery.text(R.id.chargedPercent))

        battery.findViewById<View>(R.id.goToBatteryTrends).performClick()
        // A lambda, so each poll looks the chart up again; the type is nullable because the chart
        // may not be in the layout yet when the trends screen opens.
        val chart = { battery.findViewById<LineChart?>(R.id.chart_battery) }
        // first the three aggregates the battery screen stored, then the two weeks' fetched
        waitFor { chart()?.data?.getDataSetByIndex(0)?.entryCount == 4 }
        // one column a day over two weeks, today's last; the newest point is selected
        val points = chart()!!.data!!.getDataSetByIndex(0).let { set -> (0 until set.entryCount).map { set.getEntryForIndex(it) } }
        // Worked: with today at x = 13, the aggregates from 3, 2, 1 and 0 days back fall at x =
        // 10..13, oldest first, and each y is its millivolts / 1000 (11000 → 11.0).
        assertEquals(listOf(10f to 11.0f, 11f to 12.0f, 12f to 12.3f, 13f to 12.6f), points.map { it.x to it.y })
        // The selected point's label shows 12.6, the newest aggregate, not the 12.4 current
        // reading shown on the battery screen.
        assertEquals("12.6", battery.text(R.id.txt_voltage))
    }

    /** The activity the app started last, built as the system would. */
    private fun started(): Activity {
        val intent = StartApp.awaitStarted(app)!!
        // Builds whatever class the intent's component names by reflection; an intent without a
        // component fails on `!!`.
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }

    /**
     * `childCount` counts only the rows laid out on screen, not all adapter items, so this lists
     * the visible rows in their current order.
     */
    private fun RecyclerView.rows() = (0 until childCount).map { getChildAt(it) }

    @Test
    fun theEngineTileListsTheTroubleCodesOneIsIgnoredAndOneOpensItsDetail() {
        // The codes take their timestamp as an ISO-8601 string one day old, unlike the battery
        // reading, which takes epoch milliseconds.
        val seen = java.time.Instant.ofEpochMilli(now - day).toString()
        // Two active codes: P0300 with instructions and high severity, P0420 with medium severity
        // and no instructions.
        val demo = signIn(mapOf("DiagnosticCodes" to listOf(
            mapOf("Code" to "P0300", "Description" to "Random misfire detected", "Instructions" to "Have the ignition checked",
                "Severity" to "High", "Timestamp" to seen, "Ignored" to false),
            mapOf("Code" to "P0420", "Description" to "Catalyst efficiency low", "Severity" to "Medium", "Timestamp" to seen, "Ignored" to false))))
        val codes = openTile(R.string.overview_dtc)
        val list = codes.findViewById<RecyclerView>(io.moj.motion.base.R.id.recycler)
        // Three rows: one header and the two codes beneath it, as the "Active" text asserted next
        // shows.
        waitFor { list.childCount == 3 }
        assertTrue(StartApp.describe(codes).contains("Active\n  P0300\n  Random misfire detected"))

        // Row 0 is the header and row 2 is P0420; the first item of its overflow menu moves it to
        // the ignored group.
        list.rows()[2].findViewById<View>(R.id.btn_overflow).performClick()
        // The popup is the latest one Robolectric recorded for the application; its content is a
        // ListView, and position 0 is clicked.
        val menu = shadowOf(app).latestPopupWindow.contentView as android.widget.ListView
        menu.performItemClick(null, 0, 0)
        // `txt_header` is read nullably because only header rows have it; the wait ends once a
        // header titled with the ignored string appears.
        waitFor { list.rows().any { it.findViewById<TextView?>(R.id.txt_header)?.text == app.getString(R.string.car_status_issues_ignored) } }
        // The server keeps the seeded order, and only the second code, P0420, has its `Ignored`
        // flag changed.
        assertEquals(listOf(false, true), server.dtcsOf(demo.vehicleId).map { it.get("Ignored").asBoolean })
        assertTrue(StartApp.describe(codes).contains("Ignored\n  P0420"))

        // After the move, row 1 is still P0300 under the Active header; clicking it starts the
        // detail screen.
        list.rows()[1].performClick()
        val detail = started()
        // The detail fills in after loading, so the test waits for the instructions text before it
        // reads the screen.
        waitFor { StartApp.describe(detail).contains("Have the ignition checked") }
        val screen = StartApp.describe(detail)
        // The rendered screen is the assertion message, so a failure prints what was shown.
        assertTrue(screen, screen.contains("P0300") && screen.contains(app.getString(R.string.notification_details_dtc_severity_value_high)) &&
            screen.contains("Random misfire detected") && screen.contains("Have the ignition checked"))
    }

    @Test
    fun aTroubleCodesDetailOpensItsRepairEstimateWithThePriceAndTheShopsNearTheCar() {
        val seen = java.time.Instant.ofEpochMilli(now - day).toString()
        signIn(mapOf("DiagnosticCodes" to listOf(
            mapOf("Code" to "P0300", "Description" to "Random misfire detected", "Instructions" to "Have the ignition checked",
                "Severity" to "High", "Timestamp" to seen, "Ignored" to false),
            mapOf("Code" to "P0420", "Description" to "Catalyst efficiency low", "Instructions" to "Have the exhaust checked",
                "Severity" to "Medium", "Timestamp" to seen, "Ignored" to false))))
        // Three shops lie close together; Whistler Auto lies about 0.8° of latitude further north
        // than the others.
        val gastown = server.seedRepairShop(mapOf("name" to "Gastown Garage", "address" to "3 Water St", "latitude" to 49.284, "longitude" to -123.11,
            "averageRating" to 4.5, "details" to mapOf("amenities" to listOf("Loaner car"))))
        val main = server.seedRepairShop(mapOf("name" to "Main St Auto", "address" to "12 Main St", "latitude" to 49.27, "longitude" to -123.10))
        val whistler = server.seedRepairShop(mapOf("name" to "Whistler Auto", "address" to "1 Village Rd", "latitude" to 50.116, "longitude" to -122.957))
        // Tire Town is near the others but gets no price below.
        server.seedRepairShop(mapOf("name" to "Tire Town", "address" to "5 Oak St", "latitude" to 49.283, "longitude" to -123.12))
        // Only P0300 gets an estimate, priced at 180 at Gastown, 120 at Main St and 60 at
        // Whistler.
        server.seedRepairPrice("P0300", "Engine misfire", "Worn spark plugs are the usual cause.", "Spark plug replacement",
            mapOf(gastown to 180, main to 120, whistler to 60))
        val codes = openTile(R.string.overview_dtc)
        val list = codes.findViewById<RecyclerView>(io.moj.motion.base.R.id.recycler)
        waitFor { list.childCount == 3 }

        /** The estimate that the detail of the code in [row] opens. */
        fun estimate(row: Int): Activity {
            list.rows()[row].performClick()
            val detail = started()
            waitFor { StartApp.describe(detail).contains(" checked") } // the vehicle is loaded
            // The repair button on the detail starts the estimate screen, which `started()`
            // builds.
            detail.findViewById<View>(R.id.btn_schedule_repair).performClick()
            return started()
        }
        // Row 1 is P0300, the code with a seeded price.
        val known = estimate(1)
        waitFor { StartApp.describe(known).contains("Gastown Garage") }
        val screen = StartApp.describe(known)
        // The shown range, $120 - $180, leaves out Whistler's 60, and Whistler and unpriced Tire
        // Town are both absent; Gastown must come before Main St in the rendered text, and
        // Gastown's seeded amenity must be listed.
        assertTrue(screen, screen.contains(app.getString(R.string.repairpal_service_price, "$120 - $180")) && screen.contains("P0300: Engine misfire") &&
            screen.indexOf("Gastown Garage, 3 Water St") < screen.indexOf("Main St Auto, 12 Main St") && !screen.contains("Whistler") &&
            !screen.contains("Tire Town") && screen.contains("Loaner car"))

        // Row 2 is P0420, for which nothing was seeded: its estimate shows the empty view and
        // hides the code's header block.
        val unknown = estimate(2)
        waitFor { unknown.findViewById<View>(R.id.txt_empty).visibility == View.VISIBLE }
        assertEquals(View.GONE, unknown.findViewById<View>(R.id.container_dtc_code).visibility)
    }

    @Test
    fun theRecallsTileListsTheVinsRecallsNewestFirstAndOneOpensItsDetail() {
        // This `signIn` takes no arguments, so the demo vehicle is left as it is; recalls are
        // seeded only after signing in.
        val demo = signIn()
        // AIR BAGS, notified in 2024, is seeded first and FUEL PUMP, notified in 2025, second, so
        // a newest-first list reverses the seeding order.
        server.seedRecall(demo.vehicleId, mapOf("RecalledComponentId" to "AIR BAGS", "DefectSummary" to "The inflator may rupture.",
            "CorrectiveAction" to "Dealers will replace the inflator.", "NotificationDate" to "2024-03-01T00:00:00Z"))
        server.seedRecall(demo.vehicleId, mapOf("RecalledComponentId" to "FUEL PUMP", "DefectSummary" to "The pump may fail.",
            "CorrectiveAction" to "Dealers will replace the pump.", "NotificationDate" to "2025-06-01T00:00:00Z"))
        val recalls = openTile(R.string.overview_recalls)
        val list = recalls.findViewById<RecyclerView>(io.moj.motion.base.R.id.recycler)
        waitFor { list.childCount == 2 }
        assertEquals(listOf("FUEL PUMP", "AIR BAGS"), list.rows().map { it.findViewById<TextView>(R.id.txt_title).text.toString() })

        // Row 1 is AIR BAGS, the older recall; its detail must show the summary and the corrective
        // action.
        list.rows()[1].performClick()
        val screen = StartApp.describe(started())
        assertTrue(screen, screen.contains("AIR BAGS") && screen.contains("The inflator may rupture.") && screen.contains("Dealers will replace the inflator."))
    }
}
