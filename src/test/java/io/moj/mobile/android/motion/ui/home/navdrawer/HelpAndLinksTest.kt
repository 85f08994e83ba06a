/*
 * Checks the entries of home's drawer after a signed-in start: the pages the web view loads, a
 * link passed on as intent data, the Alexa and info screens, and how many times the help center
 * and messaging are shown. Two local helpers split each check. open taps an entry and takes the
 * activity it started, and page builds WebViewActivity from that intent and returns the URL its
 * web view loaded last.
 */
package io.moj.mobile.android.motion.ui.home.navdrawer

import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.webkit.WebView
import android.widget.TextView
import io.intercom.android.sdk.Intercom
import io.moj.mobile.android.motion.AppTest
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.WebViewActivity
import io.moj.mobile.android.motion.ui.alexa.AlexaInfoActivity
import io.moj.mobile.android.motion.ui.home.misc.InfoActivity
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.tapInDrawer
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.waitFor
import io.moj.mobile.android.motion.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.host.StartApp
import zendesk.android.Zendesk

/** Help, information and the links of home's drawer (a tall screen shows all its entries), after a signed-in start. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class HelpAndLinksTest : AppTest() {

    @Test
    fun theDrawerOpensSupportInformationAndTheLinks() {
        signIn()
        // Starts from the splash screen; the drawer of the activity this returns is the one
        // tapped.
        val home = StartApp.run(app, Intent(app, SplashActivity::class.java), hops = 1)
        // nextStartedActivity removes the intent from the queue, so each open() sees only the
        // start caused by its own tap, or null if the tap started nothing.
        fun open(item: Int): Intent? {
            tapInDrawer(home, item)
            return shadowOf(app).nextStartedActivity
        }
        fun page(intent: Intent?): String? {
            val screen = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
            return shadowOf(screen.findViewById<WebView>(R.id.web_view)).lastLoadedUrl
        }

        assertEquals(app.getString(R.string.menu_data_privacy_url), page(open(R.string.nav_data_privacy)))
        // The first custom link is retried with waitFor until the loaded URL matches that exact
        // string. The other links are compared once against their string resources.
        waitFor { "https://motion.example/navigate/359000000000001" == page(open(R.string.menu_custom_url_1_title)) }
        assertEquals(app.getString(R.string.menu_custom_url_3), page(open(R.string.menu_custom_url_3_title)))
        // This entry hands its URL to the started intent as data instead of a web view, so the
        // intent's dataString is compared.
        assertEquals(app.getString(R.string.menu_third_party_apps_url), open(R.string.nav_third_party_apps)?.dataString)

        // The Alexa screen must contain the say text formatted with "Motion Motion".
        val alexa = StartApp.describe(Robolectric.buildActivity(AlexaInfoActivity::class.java, open(R.string.alexa)).setup().get())
        assertTrue(alexa, alexa.contains(app.getString(R.string.alexa_skills_info_say_text, "Motion Motion")))

        val info = Robolectric.buildActivity(InfoActivity::class.java, open(R.string.nav_info)).setup().get()
        // The info text must hold exactly one clickable span; clicking it must start the web view
        // on the first additional-info URL.
        val body = info.findViewById<TextView>(R.id.txt_info1)
        (body.text as Spanned).getSpans(0, body.text.length, ClickableSpan::class.java).single().onClick(body)
        assertEquals(app.getString(R.string.menu_additional_info_url1), page(shadowOf(app).nextStartedActivity))

        // Counts are read before and after each tap, so each entry must show its screen exactly
        // once.
        val faqs = Intercom.client().helpCenterShown()
        open(R.string.nav_browse_faq)
        assertEquals(faqs + 1, Intercom.client().helpCenterShown())
        val chats = Zendesk.instance.messagingShown()
        open(R.string.nav_help)
        assertEquals(chats + 1, Zendesk.instance.messagingShown())
    }
}
