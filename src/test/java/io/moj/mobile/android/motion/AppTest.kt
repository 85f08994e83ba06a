package io.moj.mobile.android.motion

import org.junit.After
import org.robolectric.RuntimeEnvironment
import standin.StandInServer
import standin.host.StartApp

/** What the tests of the app share: the app and a stand-in server of its own, shut down after each test. */
abstract class AppTest {

    protected val app = RuntimeEnvironment.getApplication() as App
    protected val server = StandInServer().start()
    protected lateinit var demo: StartApp.Companion.Demo
    private var latitude = 49.2827

    @After
    fun stop() = server.shutdown()

    /** Points the app at the server, seeds the demo account (with what [seed] adds to it) and signs in on the device. */
    protected fun signIn(
        marketingConsent: String? = "accepted",
        vehicleAddedOn: Long = System.currentTimeMillis(),
        seed: (StartApp.Companion.Demo) -> Unit = {},
    ): StartApp.Companion.Demo {
        StartApp.pointAt(app, server)
        demo = StartApp.seedDemoAccount(server, marketingConsent, vehicleAddedOn).also(seed)
        StartApp.signIn(app)
        return demo
    }

    /** The demo car reports a new position (home's overview refreshes its cards at such a change, not at a change of contacts). */
    protected fun moveTheCar() {
        latitude += 0.001
        server.changeVehicle(demo.vehicleId, mapOf("Location" to StartApp.location(latitude, -123.1207)))
    }
}
