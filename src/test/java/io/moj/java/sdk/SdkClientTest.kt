package io.moj.java.sdk

import io.moj.java.sdk.auth.AccessToken
import io.moj.java.sdk.auth.Client
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.QueryMap
import java.util.Base64

/** The SDK replacement as the app's clients use it, against a local server. */
class SdkClientTest {

    private interface VehiclesApi {
        @GET("vehicles")
        fun getVehicles(@QueryMap query: Query): Call<Void>
    }

    private class TestClient(env: Environment, tenants: List<String>) : MojioClient(
        env, Client("id", "secret"), null, { Base64.getUrlDecoder().decode(it) }, null, null,
        null, Runnable::run, false, null, tenants, "test-agent", null
    ) {
        lateinit var api: VehiclesApi
        override fun initAuthenticatedApis(retrofitBuilder: retrofit2.Retrofit.Builder) {
            api = retrofitBuilder.baseUrl(environment.apiUrl + "/").build().create(VehiclesApi::class.java)
        }
    }

    private val server = MockWebServer()
    private val requests = mutableListOf<RecordedRequest>()

    private fun jwt(tenant: String): String {
        val enc = Base64.getUrlEncoder().withoutPadding()
        val head = enc.encodeToString("{\"alg\":\"none\"}".toByteArray())
        val body = enc.encodeToString("{\"tenant\":\"$tenant\"}".toByteArray())
        return "$head.$body.sig"
    }

    private fun start(tenant: String, password: String = "pw") {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests += request
                return when {
                    request.path.endsWith("oauth2/token") ->
                        if (request.body.readUtf8().contains("password=$password"))
                            MockResponse().setBody("{\"access_token\":\"${jwt(tenant)}\",\"expires_in\":3600}")
                        else MockResponse().setResponseCode(400).setBody("{\"error\":\"invalid_grant\"}")
                    request.getHeader("Authorization") == null -> MockResponse().setResponseCode(500)
                    request.getHeader("Authorization") == "Bearer expired" -> MockResponse().setResponseCode(401)
                    request.path.startsWith("/v2/me") -> MockResponse().setBody("{\"Id\":\"u1\",\"UserName\":\"ann\"}")
                    else -> MockResponse().setBody("{}")
                }
            }
        }
        server.start()
    }

    private fun environment() = object : Environment {
        val base = server.url("/").toString().trimEnd('/')
        override fun getAccountsUrl() = "$base/accounts"
        override fun getPasswordRecoveryUrl() = "$base/accounts/recover"
        override fun getApiUrl() = "$base/v2"
        override fun getApiUrl(version: Int) = "$base/v$version"
        override fun getPushUrl() = "$base/push"
        override fun getPushUrl(version: Int) = "$base/push"
        override fun getPrefix() = ""
        override fun getWsUrl() = "$base/ws"
        override fun getWsUrl(version: Int) = "$base/ws"
    }

    @After
    fun stop() = server.shutdown()

    @Test
    fun loginStoresTheTokenOfAnAcceptedTenantAndSendsItAfterwards() {
        start("acme")
        val client = TestClient(environment(), listOf("ACME"))
        val user = client.login("ann@example.com", "pw").execute()
        assertTrue(user.isSuccessful)
        assertEquals("u1", user.body()!!.id)
        assertEquals(jwt("acme"), client.authenticator.accessToken.accessToken)

        client.api.getVehicles(Query().top(3).orderBy("CreatedOn").since(0)).execute()
        val call = requests.last()
        assertEquals("/v2/vehicles?top=3&orderBy=CreatedOn&since=1970-01-01T00%3A00%3A00.000Z", call.path)
        assertEquals("Bearer ${jwt("acme")}", call.getHeader("Authorization"))
    }

    @Test
    fun tenantNotAcceptedFailsTheLoginAndStoresNoToken() {
        start("other")
        val client = TestClient(environment(), listOf("acme"))
        val response = client.login("ann@example.com", "pw").execute()
        assertFalse(response.isSuccessful)
        assertEquals(403, response.code())
        assertNull(client.authenticator.accessToken)
    }

    @Test
    fun wrongPasswordErrorReachesTheCaller() {
        start("acme", password = "right")
        val client = TestClient(environment(), emptyList())
        val response = client.login("ann@example.com", "wrong").execute()
        assertEquals(400, response.code())
        assertTrue(response.errorBody()!!.string().contains("invalid_grant"))
        assertNull(client.authenticator.accessToken)
    }

    @Test
    fun refusedTokenReachesTheExpiryListener() {
        start("acme")
        val client = TestClient(environment(), emptyList())
        client.authenticator.accessToken = AccessToken("expired", null, 0)
        var expired = 0
        client.setOnAccessTokenExpiredListener { expired++ }
        assertEquals(401, client.api.getVehicles(Query()).execute().code())
        assertEquals(1, expired)
    }
}
