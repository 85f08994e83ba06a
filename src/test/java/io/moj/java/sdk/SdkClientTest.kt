/*
 * Drives a MojioClient subclass against a test server and checks login, tenant acceptance, the
 * bearer header, token expiry, and the register and password-reset flows. JUnit makes a new
 * instance per test, so each test starts its own server, which is shut down afterwards. The
 * Environment object points every URL at the server's published urls. TestClient builds its only
 * API on the Retrofit builder the client prepares, so calls through it carry the client's
 * authentication. Assertions read the server's recorded requests or the client's authenticator.
 */
package io.moj.java.sdk

import io.moj.java.sdk.auth.AccessToken
import io.moj.java.sdk.auth.Client
import io.moj.java.sdk.model.request.ForgotPasswordRequest
import io.moj.java.sdk.model.request.RegistrationRequest
import io.moj.java.sdk.model.request.ResetPasswordRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.QueryMap
import standin.StandInServer
import java.util.Base64

/** The SDK replacement as the app's clients use it, against the stand-in server. */
class SdkClientTest {

    /**
     * One authenticated endpoint. Query goes in as a query map, so its top, orderBy and since
     * become URL parameters.
     */
    private interface TripsApi {
        @GET("vehicles/{id}/trips")
        fun getTrips(@Path("id") vehicleId: String, @QueryMap query: Query): Call<Void>
    }

    /**
     * Accepts the tenants passed in. Runnable::run runs any task it is handed on the calling
     * thread, so callbacks finish before execute() returns to the test.
     */
    private class TestClient(env: Environment, tenants: List<String>) : MojioClient(
        env, Client("id", "secret"), null, { Base64.getUrlDecoder().decode(it) }, null, null,
        null, Runnable::run, false, null, tenants, "test-agent", null
    ) {
        lateinit var api: TripsApi
        // Captures the builder the client has set up. The trailing slash is added because Retrofit
        // rejects base URLs that do not end in one.
        override fun initAuthenticatedApis(retrofitBuilder: retrofit2.Retrofit.Builder) {
            api = retrofitBuilder.baseUrl(environment.apiUrl + "/").build().create(TripsApi::class.java)
        }
    }

    /**
     * The server serves tenant "acme"; each client lists the tenants it accepts.
     */
    private val server = StandInServer(tenant = "acme").start()
    private val urls = server.urls()

    /**
     * Maps each Environment URL to the server. The versioned getters fall back to the unversioned
     * URL, except version 1 of the API.
     */
    private val environment = object : Environment {
        override fun getAccountsUrl() = urls.getValue("environment.url.identity")
        override fun getPasswordRecoveryUrl() = getAccountsUrl() + "account/forgot-password"
        override fun getApiUrl() = urls.getValue("environment.url.legacyApi")
        override fun getApiUrl(version: Int) = if (version == 1) urls.getValue("environment.url.v1Api") else apiUrl
        override fun getPushUrl() = urls.getValue("environment.url.push")
        override fun getPushUrl(version: Int) = pushUrl
        override fun getPrefix() = ""
        override fun getWsUrl() = urls.getValue("environment.url.websocket")
        override fun getWsUrl(version: Int) = wsUrl
    }

    @After
    fun stop() = server.shutdown()

    @Test
    fun loginStoresTheTokenOfAnAcceptedTenantAndSendsItWithTheQuery() {
        val userId = server.seedUser("ann@example.com", "pw", firstName = "Ann")
        // "ACME" differs in case from the server's "acme" and is still accepted.
        val client = TestClient(environment, listOf("ACME"))
        val user = client.login("ann@example.com", "pw").execute()
        assertTrue(user.isSuccessful)
        assertEquals(userId, user.body()!!.id)
        assertEquals("Ann", user.body()!!.firstName)

        client.api.getTrips("v1", Query().top(3).orderBy("CreatedOn").since(0)).execute()
        val call = server.requests.last()
        // since(0) is sent as the ISO instant of epoch zero with its colons percent-encoded, and
        // the parameters keep the order they were set in.
        assertEquals("/v2/vehicles/v1/trips?top=3&orderBy=CreatedOn&since=1970-01-01T00%3A00%3A00.000Z", call.path)
        assertEquals("Bearer ${client.authenticator.accessToken.accessToken}", call.getHeader("Authorization"))
    }

    @Test
    fun tenantNotAcceptedFailsTheLoginAndStoresNoToken() {
        server.seedUser("ann@example.com", "pw")
        // Only a tenant the server does not serve is accepted, so login gets 403 and no token is
        // stored.
        val client = TestClient(environment, listOf("other"))
        val response = client.login("ann@example.com", "pw").execute()
        assertFalse(response.isSuccessful)
        assertEquals(403, response.code())
        assertNull(client.authenticator.accessToken)
    }

    @Test
    fun wrongPasswordErrorReachesTheCaller() {
        server.seedUser("ann@example.com", "right")
        val client = TestClient(environment, emptyList())
        val response = client.login("ann@example.com", "wrong").execute()
        assertEquals(400, response.code())
        // A wrong password gives 400 with the OAuth error invalid_grant in the body.
        assertTrue(response.errorBody()!!.string().contains("invalid_grant"))
        assertNull(client.authenticator.accessToken)
    }

    @Test
    fun refusedTokenReachesTheExpiryListener() {
        val client = TestClient(environment, emptyList())
        // A token the server refuses. The 401 it causes must call the expiry listener exactly
        // once.
        client.authenticator.accessToken = AccessToken("expired", null, 0)
        var expired = 0
        client.setOnAccessTokenExpiredListener { expired++ }
        assertEquals(401, client.api.getTrips("v1", Query()).execute().code())
        assertEquals(1, expired)
    }

    @Test
    fun registerThenResetThePasswordThroughTheForgottenPasswordToken() {
        val client = TestClient(environment, emptyList())
        // The Basic authorization header that the auth endpoints take.
        val basic = "Basic aWQ6c2VjcmV0"
        assertTrue(client.auth().register(basic, RegistrationRequest.Builder().email("bo@example.com").password("one").build()).execute().isSuccessful)
        // Registering an email that already exists gives 409.
        assertEquals(409, client.auth().register(basic, RegistrationRequest.Builder().email("bo@example.com").password("two").build()).execute().code())

        assertTrue(client.auth().forgotPassword(basic, ForgotPasswordRequest("bo@example.com")).execute().isSuccessful)
        // Reads the reset token the server issued for this email after the forgot-password call.
        val token = server.resetTokenFor("bo@example.com")!!
        val reset = ResetPasswordRequest("two", "two", token)
        assertTrue(client.auth().resetPassword(basic, reset).execute().isSuccessful)
        // The same reset token is refused a second time with 400.
        assertEquals(400, client.auth().resetPassword(basic, reset).execute().code())
        // After the reset, the new password signs in.
        assertTrue(client.login("bo@example.com", "two").execute().isSuccessful)
    }
}
