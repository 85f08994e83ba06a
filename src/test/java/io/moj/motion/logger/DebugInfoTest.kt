package io.moj.motion.logger

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import io.moj.java.sdk.MojioEnvironment
import io.moj.mobile.android.motion.AppTest
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.login.EnvironmentSwitchDialogFragment
import io.moj.mobile.android.motion.ui.login.LoginFlow
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.tapInDrawer
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.idle
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.waitFor
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.texts
import io.moj.mobile.android.motion.ui.splash.SplashActivity
import io.moj.motion.base.analytics.AnalyticEventPersist
import io.moj.motion.base.analytics.Event
import io.moj.motion.base.preferences.Preference
import io.moj.motion.data.cache.logging.NetworkLogPersist
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.host.StartApp

/**
 * The hidden developer tools: taps on the landing screen open the environment switcher, ten taps on
 * one environment there turn debug info on and reveal the custom environment, whose URLs a user
 * types; with debug info on, the drawer offers the network and analytics logs: the requests the app
 * made and the events it tracked.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class DebugInfoTest : AppTest() {

    @Test
    fun theHiddenSwitcherPointsTheAppAtATypedServerAndTurnsOnTheDebugLogs() {
        val landing = LoginFlow(app, server).start()
        repeat(7) { landing.findViewById<View>(R.id.container_env).performClick() }
        idle()
        val dialog = (landing.supportFragmentManager.findFragmentByTag(EnvironmentSwitchDialogFragment.TAG) as DialogFragment).dialog as AlertDialog
        val environments = dialog.findViewById<ListView>(R.id.list)!!
        assertEquals(MojioEnvironment.values().size - 1, environments.adapter.count)

        repeat(10) { environments.performItemClick(null, 0, 0) }
        assertEquals(true, Preference.SHOW_DEBUG_INFO.getBooleanValue(app, false))
        assertEquals(MojioEnvironment.CUSTOM, environments.adapter.getItem(MojioEnvironment.CUSTOM.ordinal))
        val identity = dialog.findViewById<EditText>(R.id.txt_environment_url_identity)!!
        assertEquals("https://identity.motion.example", identity.text.toString())
        environments.performItemClick(null, MojioEnvironment.CUSTOM.ordinal, 0)
        listOf(R.id.txt_environment_url_identity, R.id.txt_environment_url_v1_api, R.id.txt_environment_url_legacy_api,
            R.id.txt_environment_url_sf_api, R.id.txt_environment_url_push, R.id.txt_environment_url_service,
            R.id.txt_environment_url_servicelink, R.id.txt_environment_url_websocket, R.id.txt_environment_url_image)
            .zip(server.urls().values).forEach { (field, url) -> dialog.findViewById<EditText>(field)!!.setText(url) }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(SplashActivity::class.java.name, StartApp.awaitStarted(app)?.component?.className)
        assertEquals(MojioEnvironment.CUSTOM.name, Preference.ENVIRONMENT.getValue(app))

        // with debug info on, the drawer offers the network and analytics logs; the network log lists
        // the requests the run made: here the gas stations home looks up for a car low on fuel
        val demo = StartApp.seedDemoAccount(server)
        server.changeVehicle(demo.vehicleId, mapOf("FuelLevel" to mapOf("Value" to 9.5, "RiskSeverity" to "High")))
        server.seedGasStation(mapOf("stationName" to "Harbour Fuel", "latitude" to 49.29, "longitude" to -123.12, "unleadedPrice" to 1.89))
        StartApp.signIn(app)
        val home = StartApp.run(app, Intent(app, SplashActivity::class.java), hops = 1)
        home.findViewById<DrawerLayout>(R.id.layout_drawer).openDrawer(GravityCompat.START, false)
        assertTrue(texts(home).containsAll(listOf(app.getString(R.string.network), app.getString(R.string.analytics))))
        val logged = KoinContextHandler.get().get<NetworkLogPersist>()
        waitFor { runBlocking { logged.load() }.any { it.request.orEmpty().contains("/Fuel/stations/location") } }
        fun open(item: Int): Intent? {
            tapInDrawer(home, item)
            return shadowOf(app).nextStartedActivity
        }
        val log = Robolectric.buildActivity(DebugInfoActivity::class.java, open(R.string.network)).setup().get()
        assertTrue(texts(log).contains("OverviewModel\ngetGasStations"))
        log.findViewById<View>(R.id.txt_debug_title).performClick() // the row opens on the request and its answer
        assertTrue(texts(log).any { it.startsWith("GET ${server.baseUrl}Fuel/stations/location?latitude=49.28") })
        assertTrue(texts(log).contains(app.getString(R.string.debug_response, "200", "OK")))

        // the analytics log lists the events the app tracked, as it sent them to its analytics client
        open(R.string.nav_geofences)
        val events = KoinContextHandler.get().get<AnalyticEventPersist>()
        waitFor { runBlocking { events.load() }.any { it.analytics == Event.NAVIGATION_MENU_GEOFENCES_TAPPED.key } }
        val analytics = Robolectric.buildActivity(DebugInfoActivity::class.java, open(R.string.analytics)).setup().get()
        assertTrue(texts(analytics).contains(Event.NAVIGATION_MENU_GEOFENCES_TAPPED.key))
    }
}
