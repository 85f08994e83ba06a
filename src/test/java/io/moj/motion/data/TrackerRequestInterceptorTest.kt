/*
 * Checks that TrackerRequestInterceptor stamps each request with a request-id built from the
 * primary user and with an Accept-Language header, and that it writes a NetworkLog only while
 * SHOW_DEBUG_INFO is on. Each call goes through a real OkHttp client to a local server that is
 * created with the test instance and shut down after it. The DebugInfo tag on the request supplies
 * the screen and method names that later appear in the log. Saved logs are polled for rather than
 * read once.
 */
package io.moj.motion.data

import io.moj.motion.base.preferences.Preference
import io.moj.motion.data.api.DebugInfo
import io.moj.motion.data.cache.logging.NetworkLog
import io.moj.motion.data.cache.logging.NetworkLogPersist
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.StandInServer

/** Every API call gets the request headers; while debug info is on, each is saved to the network log. */
@RunWith(RobolectricTestRunner::class)
class TrackerRequestInterceptorTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * Started when the test instance is created, so each test gets its own server, and stop()
     * shuts it down.
     */
    private val server = StandInServer().start()

    @After
    fun stop() {
        server.shutdown()
    }

    /**
     * Builds a client per call with only the interceptor under test, tags the request with the
     * given DebugInfo, and closes the response at once, since only the headers and the status
     * matter.
     */
    private fun call(debugInfo: DebugInfo) = OkHttpClient.Builder()
        .addInterceptor(TrackerRequestInterceptor(context)).build()
        .newCall(Request.Builder().url(server.baseUrl + "v2/me").tag(DebugInfo::class.java, debugInfo).build())
        .execute().close()

    /**
     * Polls NetworkLogPersist from Koin up to 50 times with 20 ms pauses, about one second in all.
     * It returns the first non-empty load, so an empty result can also mean the log arrived late.
     */
    private fun savedLogs(): List<NetworkLog> {
        val persist = KoinContextHandler.get().get<NetworkLogPersist>()
        repeat(50) {
            val logs = runBlocking { persist.load() }
            if (logs.isNotEmpty()) return logs
            Thread.sleep(20)
        }
        return emptyList()
    }

    @Test
    fun requestsCarryTheUserAndAreLoggedWhileDebugInfoIsOn() {
        Preference.PRIMARY_USER.setValue(context, "u1")
        call(DebugInfo("Splash", "getUser"))
        val sent = server.requests.single()
        // The assertion message is the actual header, so a mismatch shows what was sent instead of
        // the generic-10-[user]-32-hex pattern.
        assertTrue(sent.getHeader("request-id"), sent.getHeader("request-id")!!.matches(Regex("generic-10-\\[u1]-[0-9a-f]{32}")))
        assertEquals("en-US", sent.getHeader("Accept-Language"))
        // Debug info is still off, so nothing may be saved; this check waits the full polling
        // second.
        assertTrue(savedLogs().isEmpty())

        Preference.SHOW_DEBUG_INFO.setValue(context, true)
        call(DebugInfo("Splash", "getUser"))
        val log = savedLogs().single()
        assertEquals("Splash", log.screenName)
        assertEquals("getUser", log.methodName)
        // The server answers this path with 401, and the log must keep that code.
        assertEquals(401, log.code)
        assertEquals("GET ${server.baseUrl}v2/me", log.request)
    }
}
