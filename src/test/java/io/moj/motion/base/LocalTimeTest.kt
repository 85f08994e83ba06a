/*
 * Tests how the server clock offset is set from a response's Date header, where it is stored as a
 * preference and added to the current time. Also tests preference keys with suffixes, lookup by
 * key, and clearing by prefix.
 */
package io.moj.motion.base

import android.content.Context
import io.moj.motion.base.preferences.Preference
import io.moj.motion.base.util.LocalTimeUtils
import okhttp3.Headers
import org.joda.time.format.DateTimeFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Response
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LocalTimeTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Builds a successful response whose Date header holds the given instant in GMT. The US locale
     * keeps the day and month names in English.
     */
    private fun responseDated(millis: Long): Response<String> {
        val date = DateTimeFormat.forPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'").withLocale(Locale.US).withZoneUTC().print(millis)
        return Response.success("", Headers.of("Date", date))
    }

    @Test
    fun serverClockOffsetIsKeptOnlyBeyondTenSeconds() {
        LocalTimeUtils.synchronizeServerTime(context, responseDated(System.currentTimeMillis() + 3_600_000))
        val offset = Preference.LOCAL_TIME_OFFSET.getLongValue(context)
        // The header drops the milliseconds and some time passes between building it and reading
        // the clock, so the window allows up to 10 s below the one-hour offset.
        assertTrue("offset $offset", offset in 3_590_000..3_601_000)
        // The local time adds the stored offset.
        assertTrue(LocalTimeUtils.getCurrentLocalTime(context) - System.currentTimeMillis() >= 3_590_000)

        // An offset of 5 s is under ten seconds, so it resets the stored offset to 0 instead of
        // keeping the hour.
        LocalTimeUtils.synchronizeServerTime(context, responseDated(System.currentTimeMillis() + 5_000))
        assertEquals(0L, Preference.LOCAL_TIME_OFFSET.getLongValue(context))
    }

    @Test
    fun unparseableDateLeavesTheOffset() {
        Preference.LOCAL_TIME_OFFSET.setValue(context, 42L)
        // A Date header that cannot be parsed leaves the stored value untouched.
        LocalTimeUtils.synchronizeServerTime(context, Response.success("", Headers.of("Date", "yesterday")))
        assertEquals(42L, Preference.LOCAL_TIME_OFFSET.getLongValue(context))
    }

    @Test
    fun preferencesBySuffixAndPrefix() {
        // The suffix "7" stores the count under its own key, so a read without the suffix gets the
        // default 0.
        Preference.APP_REVIEW_LAUNCH_COUNT.setValue(context, 3, "7")
        assertEquals(3, Preference.APP_REVIEW_LAUNCH_COUNT.getIntValue(context, 0, "7"))
        assertEquals(0, Preference.APP_REVIEW_LAUNCH_COUNT.getIntValue(context, 0))
        assertEquals(Preference.ENVIRONMENT, Preference.fromKey("environment"))

        Preference.SHOW_DEBUG_INFO.setValue(context, true)
        Preference.HIDE_SELECTED_DEBUG_INFO.setValue(context, true)
        Preference.clearListWithPrefix(context, Preference.SHOW_DEBUG_INFO.key)
        // After clearing, the list read back under this literal prefix is empty.
        assertTrue(Preference.getListWithPrefix(context, "ui.ShowDebugInfo")!!.isEmpty())
    }
}
