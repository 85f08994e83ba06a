/*
 * Resolves environments from stored keys and reads each service's URL from the result. The custom
 * environment alone takes URL overrides from preferences, and an empty override falls back to its
 * own default.
 */
package io.moj.motion.base

import io.moj.java.sdk.MojioEnvironment
import io.moj.motion.base.preferences.Preference
import io.moj.motion.base.util.EnvironmentUtils
import io.moj.motion.base.util.deviceApiUrl
import io.moj.motion.base.util.xMojioApiUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** How the app picks its environment at the start and builds each service's URL from it. */
@RunWith(RobolectricTestRunner::class)
class EnvironmentTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun withoutAKnownStoredChoiceTheStartUsesProduction() {
        // An unknown key gives null, not an environment.
        assertNull(EnvironmentUtils.fromKey(context, "NOT_AN_ENVIRONMENT"))
        // A null key passed through resolve yields production.
        val environment = EnvironmentUtils.resolve(context, EnvironmentUtils.fromKey(context, null))

        assertEquals("PRODUCTION", EnvironmentUtils.getKey(environment))
        assertEquals("https://identity.motion.example", environment.accountsUrl)
        assertEquals("https://api.motion.example/v2", environment.apiUrl)
        assertEquals("https://staging-identity.motion.example", EnvironmentUtils.fromKey(context, "STAGING")!!.accountsUrl)
    }

    @Test
    fun onlyTheCustomEnvironmentTakesTheOverridesAndEmptyOnesFallBack() {
        Preference.ENVIRONMENT_URL_SF_API.setValue(context, "http://127.0.0.1:9/sf/", true)
        // An empty identity override leaves the custom environment on its default accounts URL.
        Preference.ENVIRONMENT_URL_IDENTITY.setValue(context, "", true)
        val custom = EnvironmentUtils.fromKey(context, MojioEnvironment.CUSTOM.name)!!

        // The device API shares the SF override.
        assertEquals("http://127.0.0.1:9/sf/", custom.xMojioApiUrl(context))
        // The override is returned unchanged, trailing slash included.
        assertEquals("http://127.0.0.1:9/sf/", custom.deviceApiUrl(context))
        assertEquals("https://custom-identity.motion.example", custom.accountsUrl)
        // Production ignores the override set above.
        assertEquals("https://x-api.motion.example", EnvironmentUtils.fromKey(context, "PRODUCTION")!!.xMojioApiUrl(context))
    }
}
