/*
 * Runs the app's launch-time calls through its own client against the test server from AppTest.
 * The client is pointed there by saving the CUSTOM environment and the server's URLs in
 * preferences. Each test seeds the server, builds a client with client(), calls it, and compares
 * the responses and the server's recorded state. The first test signs in, reads the user,
 * vehicles, devices and storage, then registers and deletes a push transport. The second checks
 * that a saved token is found again by a fresh authenticator for the same environment only. The
 * third checks that a client with no token gets a 401.
 */
package io.moj.mobile.android.motion.data

import io.moj.java.sdk.MojioEnvironment
import io.moj.java.sdk.Query
import io.moj.java.sdk.Resource
import io.moj.java.sdk.model.push.Observer
import io.moj.java.sdk.model.push.Transport
import io.moj.mobile.android.motion.AppTest
import io.moj.mobile.android.motion.service.auth.MojioAuthenticator
import io.moj.mobile.module.utility.android.encoding.AndroidBase64Decoder
import io.moj.motion.base.preferences.Preference
import io.moj.motion.base.util.EnvironmentUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The launch path's calls (user, vehicles, mojios, storage, push observer and transports) through
 * the app's own MojioClient, pointed at the stand-in server by the CUSTOM environment settings.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchCallsTest : AppTest() {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Preferences are written before resolve because the environment is read back from them: first
     * CUSTOM is selected, then each URL the server reports is saved under its preference key.
     * fromKey(key)!! throws if the server names a key with no matching Preference. Runnable::run
     * runs any callback on the thread that delivers it.
     */
    private fun client(authenticator: io.moj.java.sdk.auth.Authenticator? = null): MojioClient {
        Preference.ENVIRONMENT.setValue(context, MojioEnvironment.CUSTOM.name, true)
        server.urls().forEach { (key, url) -> Preference.fromKey(key)!!.setValue(context, url, true) }
        val environment = EnvironmentUtils.resolve(context, EnvironmentUtils.fromKey(context, Preference.ENVIRONMENT.getValue(context)))
        return MojioClient.Builder("id", "secret")
            .environment(environment)
            .authenticator(authenticator)
            .base64Decoder(AndroidBase64Decoder())
            .callbackExecutor(Runnable::run)
            .build()
    }

    @Test
    fun signedInLaunchReadsWhatTheServerWasSeededWith() {
        val userId = server.seedUser("ann@example.com", "pw", firstName = "Ann", phoneNumber = "+15550100")
        val vehicleId = server.seedVehicle(userId, mapOf("Name" to "Civic", "VIN" to "1HGCM82633A004352"))
        server.seedMojio(userId, mapOf("IMEI" to "359000000000001", "VehicleId" to vehicleId))
        server.seedStorage(Resource.USER.path, userId, "roadside_assistance_terms_acceptance_key", "true")

        val client = client()
        // The later v2 calls rely on the token this login obtains; without it the user call
        // returns 401, as the last test shows.
        assertTrue(client.login("ann@example.com", "pw").execute().isSuccessful)
        assertEquals("Ann", client.v2Api!!.getUser().execute().body()!!.firstName)
        val vehicles = client.v2Api!!.getVehicles(Query().top(10).orderBy("CreatedOn")).execute().body()!!
        assertEquals(listOf("Civic"), vehicles.data.map { it.name })
        assertEquals(listOf("359000000000001"), client.v2Api!!.getMojios(Query().top(10)).execute().body()!!.data.map { it.imei })
        val storage = client.v1Api!!.getStorage(Resource.USER.path, userId).execute().body()!!
        // single fails if the storage lacks the seeded key or holds it more than once.
        assertEquals("true", storage.data.single { it.key == "roadside_assistance_terms_acceptance_key" }.value)

        val observer = Observer.Builder("activities-all").type(Observer.Type.ACTIVITY).transport(Transport.forAndroid("fcm-1")).build()
        assertTrue(client.pushNotificationApi!!.updateObserver(Resource.ACTIVITIES.path, "activities-all", observer).execute().isSuccessful)
        assertEquals(setOf("fcm-1"), server.transportsOf(userId))
        assertTrue(client.pushNotificationApi!!.deleteTransport("gcm://fcm-1").execute().isSuccessful)
        assertEquals(emptySet<String>(), server.transportsOf(userId))
    }

    @Test
    fun theSignedInAccountKeepsItsTokenForItsEnvironmentOnly() {
        server.seedUser("ann@example.com", "pw")
        val custom = EnvironmentUtils.fromKey(context, MojioEnvironment.CUSTOM.name)
        // This authenticator is tied to the CUSTOM environment, and setUser saves the signed-in
        // user's token with it.
        val first = client(MojioAuthenticator(context, custom))
        val user = first.login("ann@example.com", "pw").execute().body()
        (first.authenticator as MojioAuthenticator).setUser(user, null)

        // As after a restart: a new client reads the token from the device's account.
        val again = MojioAuthenticator(context, custom)
        assertEquals(listOf("ann@example.com"), again.emails)
        assertTrue(client(again).v2Api!!.getUser().execute().isSuccessful)
        // An authenticator for STAGING finds no token, so the saved token belongs to the CUSTOM
        // environment only.
        assertEquals(null, MojioAuthenticator(context, EnvironmentUtils.fromKey(context, MojioEnvironment.STAGING.name)).accessToken)
    }

    @Test
    fun withoutATokenTheServerRefusesTheUserCall() {
        assertEquals(401, client().v2Api!!.getUser().execute().code())
        // single() also proves that the client sent exactly one request and did not try again
        // after the refusal.
        assertEquals(null, server.requests.single().getHeader("Authorization"))
    }
}
