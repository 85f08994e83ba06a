/*
 * Tests emergency contacts. Setup seeds two contacts, starts the app signed in and keeps the home
 * activity. The list tests reach contacts through the drawer's account settings, where the same
 * settings activity shows both the list and the edit form. There they add, edit and delete
 * contacts and check field errors. The home test sends an SOS from a card on home's overview.
 * Screen texts are checked against the server's stored contacts and its record of sent SOS
 * messages.
 */
package io.moj.mobile.android.motion.ui.settings.sos

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import io.moj.mobile.android.motion.AppTest
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.settingsFromDrawer
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.tap
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.texts
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.waitFor
import io.moj.mobile.android.motion.ui.features.common.overview.OverviewFragment
import io.moj.mobile.android.motion.ui.home.HomeFragment
import io.moj.mobile.android.motion.ui.settings.SettingsActivity
import io.moj.mobile.android.motion.ui.sos.SosActivity
import io.moj.mobile.android.motion.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.host.StartApp
import java.time.Duration

/** Emergency contacts, reached from account settings after a signed-in start. */
@RunWith(RobolectricTestRunner::class)
class SosTest : AppTest() {

    /**
     * Set in start() before every test, and read by contacts() and the home-card test.
     */
    private lateinit var home: Activity

    @Before
    fun start() {
        // The contacts are seeded before the start, so the first load already holds both.
        signIn { demo ->
            server.seedSosContact(demo.userId, "Alex Ames", "+15550111")
            server.seedSosContact(demo.userId, "Sam Sato", "+15550122")
        }
        StartApp.hostUpdateServices(app)
        home = StartApp.run(app, Intent(app, SplashActivity::class.java), hops = 1)
    }

    /**
     * Waits for both seeded contacts so the list is loaded before any tap. It returns the settings
     * activity, which also hosts the edit form that enter() fills.
     */
    private fun contacts(): SettingsActivity {
        val account = settingsFromDrawer(home, R.string.nav_account)
        tap(account, app.getString(R.string.settings_sos_title))
        waitFor { texts(account).containsAll(listOf("Alex Ames", "Sam Sato")) }
        return account
    }

    /**
     * With invalid input the form stays open and the failing field carries its error.
     */
    private fun enter(screen: Activity, name: String, phone: String) {
        screen.findViewById<EditText>(R.id.edit_name).setText(name)
        screen.findViewById<EditText>(R.id.edit_phone).setText(phone)
        tap(screen, app.getString(R.string.save))
    }

    /**
     * The server's contacts as name and number pairs, in the server's order.
     */
    private fun names() = server.sosContactsOf(demo.userId).map { it.get("name").asString to it.get("phoneNumber").asString }

    @Test
    fun listsAddsEditsAndDeletesEmergencyContacts() {
        val screen = contacts()
        tap(screen, app.getString(R.string.settings_sos_add_contact))
        enter(screen, "Robin Reyes", "+15550133")
        // the list again, not the edit screen that shows what was typed
        waitFor { texts(screen).containsAll(listOf("Robin Reyes", "Sam Sato")) }

        tap(screen, "Sam Sato")
        // Waiting for the stored number makes sure the form is filled before it is overwritten.
        waitFor { screen.findViewById<EditText>(R.id.edit_phone)?.text.toString() == "+15550122" }
        // The name stays the same, so only the number changes.
        enter(screen, "Sam Sato", "+15550144")
        waitFor { texts(screen).containsAll(listOf("+15550144", "Alex Ames")) }

        tap(screen, "Alex Ames")
        tap(screen, app.getString(R.string.settings_sos_delete))
        waitFor { !texts(screen).contains("Alex Ames") }
        // The edited seeded contact comes before the added one, so the server keeps existing
        // contacts in place and appends new ones.
        assertEquals(listOf("Sam Sato" to "+15550144", "Robin Reyes" to "+15550133"), names())
    }

    @Test
    fun aContactNeedsANameAndANumber() {
        val screen = contacts()
        tap(screen, app.getString(R.string.settings_sos_add_contact))
        // A name of a single space is refused, like an empty one.
        enter(screen, " ", "+15550133")
        assertEquals(app.getString(R.string.settings_sos_error_name), screen.findViewById<EditText>(R.id.edit_name).error?.toString())
        enter(screen, "Robin Reyes", "")
        assertEquals(app.getString(R.string.settings_sos_error_phone), screen.findViewById<EditText>(R.id.edit_phone).error?.toString())
        // Neither failed save reached the server.
        assertEquals(2, names().size)
    }

    @Test
    fun theHomeCardSendsAnSosToTheContacts() {
        // The overview fragment is nested in the home fragment's child manager. Both are found by
        // tag, and !! fails the test if either is missing.
        val overview = (home as FragmentActivity).supportFragmentManager.findFragmentByTag(HomeFragment.TAG)!!
            .childFragmentManager.findFragmentByTag(OverviewFragment.TAG)!!
        val pager = overview.requireView().findViewById<ViewPager>(R.id.contextual_cards_pager)
        val need = app.getString(R.string.card_sos_send_title)
        // the overview takes in the contacts quietly: its cards follow them at its next change, the car reporting its position
        waitFor {
            moveTheCar()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            (0 until (pager.adapter?.count ?: 0)).any { pager.setCurrentItem(it, false); texts(home).contains(need) }
        }
        tap(home, app.getString(R.string.card_sos_send_action))

        // the SOS screen confirms; the card sends and tells how it went
        val intent = StartApp.awaitStarted(app)!!
        // Built from the intent the card's action started.
        val sos = Robolectric.buildActivity(SosActivity::class.java, intent).setup().get()
        tap(sos, app.getString(R.string.sos_send))
        // Sending finishes the SOS screen.
        assertEquals(true, sos.isFinishing)
        // Only the result code goes back to home; the data is null.
        shadowOf(home).receiveResult(intent, shadowOf(sos).resultCode, null)
        waitFor { texts(home).contains(app.getString(R.string.sos_sent)) }
        // single() fails unless exactly one SOS was recorded.
        val sent = server.sosSentBy(demo.userId).single()
        assertEquals(demo.vehicleId, sent.get("vehicleId").asString)
        // The SOS lists the contacts in the order they were seeded.
        assertEquals(listOf("Alex Ames", "Sam Sato"), sent.getAsJsonArray("contacts").map { it.asJsonObject.get("name").asString })
    }
}
