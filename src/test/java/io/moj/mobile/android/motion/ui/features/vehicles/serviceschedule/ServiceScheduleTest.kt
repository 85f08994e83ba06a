/*
 * Seeds a service schedule and an odometer reading on `server`, opens the schedule from home's
 * overview tile, and marks the first interval's services done. The confirmation screen opens
 * prefilled with the odometer, and its confirm button records each of the interval's services at
 * that reading. Afterwards the schedule and a maintenance reminder reflect the next interval. The
 * second test clears the odometer field and expects confirmation to be disabled. `start` signs in
 * before each test, so `demo` is set for both.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.serviceschedule

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import io.moj.mobile.android.motion.AppTest
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.tapOverviewTile
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.waitFor
import io.moj.mobile.android.motion.ui.settings.notifications.details.NotificationDetailActivity
import io.moj.mobile.android.motion.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import standin.host.StartApp

/** The service schedule, opened from home's overview tile. */
@RunWith(RobolectricTestRunner::class)
class ServiceScheduleTest : AppTest() {

    @Before
    fun start() {
        signIn()
    }

    /**
     * Each line of the rendered screen is trimmed, so `contains` on the list matches whole lines
     * such as "Due" rather than substrings.
     */
    private fun texts(activity: Activity) = StartApp.describe(activity).lines().map { it.trim() }

    /** Home's overview tile "Service schedule", tapped: the schedule screen it opens. */
    private fun openSchedule(): ActivityController<ServiceScheduleActivity> {
        tapOverviewTile(StartApp.run(app, Intent(app, SplashActivity::class.java)), R.string.service_schedule)
        // The controller is returned rather than the activity, so a test can pause and resume the
        // schedule later.
        return Robolectric.buildActivity(ServiceScheduleActivity::class.java, StartApp.awaitStarted(app)).setup()
    }

    @Test
    fun theServicesOfAnIntervalAreMarkedDoneAtTheVehiclesOdometer() {
        // Two intervals: 5000 miles (oil change, rotate tires) and 10000 miles (oil change,
        // replace air filter).
        server.seedServiceSchedule(demo.vehicleId, mapOf(5000 to listOf("OIL_CHANGE", "ROTATE_TIRES"), 10000 to listOf("OIL_CHANGE", "REPLACE_AIR_FILTER")))
        // The odometer reads 5120 miles, past the 5000-mile interval.
        server.changeVehicle(demo.vehicleId, mapOf("Odometer" to mapOf("Value" to 5120, "DistanceUnit" to "Miles")))
        val controller = openSchedule()
        val schedule = controller.get()
        // Waiting for the later interval's header means the whole list has rendered before the
        // content is checked.
        waitFor { texts(schedule).contains("10000 Miles service") }
        assertTrue(texts(schedule).toString(), texts(schedule).containsAll(listOf("5000 Miles service", "Oil change", "Rotate tires", "Replace air filter", "Due")))

        // `findViewById` returns the first details button, which belongs to the 5000-mile
        // interval.
        schedule.findViewById<View>(R.id.btn_details).performClick()
        waitFor { texts(schedule).contains("Rotate tires") && schedule.findViewById<View>(R.id.container_completed).isShown }
        schedule.findViewById<View>(R.id.container_completed).performClick()
        val confirmation = Robolectric.buildActivity(ServiceScheduleActionActivity::class.java, StartApp.awaitStarted(app)).setup().get()
        val odometer = confirmation.findViewById<EditText>(R.id.input_distance)
        waitFor { odometer.text.isNotEmpty() }
        // The prefilled reading is the vehicle's 5120, written with a grouping separator.
        assertEquals("5,120", odometer.text.toString())

        confirmation.findViewById<View>(R.id.btn_bottom_right).performClick()
        waitFor { confirmation.isFinishing }
        // Both services of the 5000-mile interval are recorded at odometer 5120, in the order they
        // were seeded.
        assertEquals(listOf("OIL_CHANGE" to 5120, "ROTATE_TIRES" to 5120),
            server.completedServicesOf(demo.vehicleId).map { it.get("itemId").asString to it.get("odometer").asInt })
        // Pausing and resuming makes the schedule show the completion again before the checkbox is
        // read.
        controller.pause().resume()
        waitFor { schedule.findViewById<CheckBox>(R.id.completed_checkbox).isChecked }
        assertTrue(schedule.findViewById<CheckBox>(R.id.completed_checkbox).isChecked)

        // the server's next service moved on to the 10000 mile interval: the maintenance reminder's summary reads it
        val reminder = Robolectric.buildActivity(NotificationDetailActivity::class.java, NotificationDetailActivity
            .newIntentForMaintenanceReminderEvent(app, demo.vehicleId, app.getString(R.string.service_schedule), "Family car", true)).setup().get()
        // Worked: the next interval is at 10000, and 10000 − 5120 = 4880 miles remain.
        waitFor { texts(reminder).contains("Family car is due for service in 4880 miles") }
    }

    @Test
    fun anIntervalIsNotConfirmedWithoutAnOdometerReading() {
        // No odometer is changed here; the field is cleared below in any case.
        server.seedServiceSchedule(demo.vehicleId, mapOf(5000 to listOf("OIL_CHANGE")))
        val schedule = openSchedule().get()
        waitFor { texts(schedule).contains("5000 Miles service") }
        schedule.findViewById<View>(R.id.btn_details).performClick()
        waitFor { schedule.findViewById<View>(R.id.container_completed).isShown }
        schedule.findViewById<View>(R.id.container_completed).performClick()
        val confirmation = Robolectric.buildActivity(ServiceScheduleActionActivity::class.java, StartApp.awaitStarted(app)).setup().get()
        // The prefilled reading is removed, leaving the field empty.
        confirmation.findViewById<EditText>(R.id.input_distance).setText("")
        // This is checked at once, with no wait, so the button must follow the field's text as it
        // changes.
        assertFalse(confirmation.findViewById<View>(R.id.btn_bottom_right).isEnabled)
    }
}
