/*
 * Tests the account and about settings reached from home's drawer. Its companion object holds the
 * view helpers that the other screen tests import. Most tests go through signedInHome, which sets
 * imperial units, signs in with a given marketing consent and starts from the splash;
 * settingsFromDrawer then builds the settings screen a drawer entry starts. The helpers drive the
 * app only through the main looper: idle runs what is queued, waitFor advances the clock in steps
 * until a condition holds, and texts and tap walk the visible views of the activity window.
 * Assertions read the test server's stored user and the app's preferences.
 */
package io.moj.mobile.android.motion.ui.settings

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import java.time.Duration
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import io.moj.mobile.android.motion.App
import io.moj.mobile.android.motion.R
import android.webkit.WebView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import io.moj.mobile.android.motion.AppTest
import io.moj.mobile.android.motion.service.auth.MojioAuthenticator
import io.moj.mobile.android.motion.ui.home.HomeActivity
import io.moj.mobile.android.motion.ui.shared.TermsActivity
import io.moj.mobile.android.motion.ui.settings.about.ccpa.BaseMarkdownButtonFragment
import io.moj.mobile.android.motion.ui.settings.about.ccpa.CCPAActivity
import io.moj.mobile.android.motion.ui.settings.account.UnitSelectorDialogFragment
import io.moj.motion.base.widget.StickyTextInputLayout
import org.koin.core.context.KoinContextHandler
import io.moj.mobile.android.motion.ui.splash.SplashActivity
import io.moj.motion.base.core.EditTextDialogFragment
import io.moj.motion.base.preferences.Preference
import io.moj.motion.base.util.MeasurementUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.host.StartApp

/** Account settings, reached from home's drawer "Account" after a signed-in start. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp") // a tall screen: the drawer shows "About" below its other rows
class AccountSettingsTest : AppTest() {

    @Test
    fun editsTheNameWhichMustNotBeBlankAndTheUnits() {
        val account: Activity = openAccount()
        // The account screen fills in after load, so the test waits for the name.
        waitFor { texts(account).contains("Dana Driver") }

        tap(account, app.getString(R.string.settings_account_name))
        val nameDialog = editDialog(account)
        // Three spaces count as blank, so the dialog stays open with the empty-name error.
        save(nameDialog, "   ")
        assertEquals(app.getString(R.string.settings_account_dialog_empty_name), errorOf(nameDialog))
        // The full name is split at its first space: Robin becomes the first name and Lee Roads
        // the last.
        save(nameDialog, "Robin Lee Roads")
        waitFor { server.userOf(demo.userId)!!.get("FirstName").asString == "Robin" }
        assertEquals("Lee Roads", server.userOf(demo.userId)!!.get("LastName").asString)
        waitFor { texts(account).contains("Robin Lee Roads") }

        tap(account, app.getString(R.string.settings_general_unit))
        val units = ((account as FragmentActivity).supportFragmentManager
            .findFragmentByTag(UnitSelectorDialogFragment.TAG) as DialogFragment).dialog as AlertDialog
        // Selects METRIC by using its enum ordinal as the list position, then confirms.
        units.listView.performItemClick(null, MeasurementUnit.METRIC.ordinal, 0)
        units.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // The choice is saved as METRIC's key in the preference, and the screen shows the metric
        // label.
        assertEquals(MeasurementUnit.METRIC.key, Preference.MEASUREMENT_UNIT.getValue(app))
        assertEquals(true, texts(account).contains(app.getString(R.string.settings_general_unit_metric)))
    }

    @Test
    fun changesTheEmailToOneNoOtherAccountHolds() {
        // A second account already holds this address, so changing to it must fail.
        server.seedUser("robin@motion.example", "drive-safe-2")
        val account: Activity = openAccount()
        waitFor { texts(account).contains(StartApp.DEMO_EMAIL) }

        tap(account, app.getString(R.string.settings_account_email))
        val emailDialog = editDialog(account)
        save(emailDialog, "robin@motion.example")
        waitFor { errorOf(emailDialog) != null }
        // The taken address gets only the generic unknown error.
        assertEquals(app.getString(R.string.error_unknown), errorOf(emailDialog))
        save(emailDialog, "dana@motion.example")
        waitFor { texts(account).contains("dana@motion.example") }
        // The user keeps a single e-mail entry, now the new address.
        assertEquals("dana@motion.example", server.userOf(demo.userId)!!.getAsJsonArray("Emails").single().asJsonObject.get("Address").asString)
    }

    @Test
    fun deletesTheAccountOnlyWithTheRightPasswordThenReturnsToTheStart() {
        val settings = openAccount() as SettingsActivity
        // The delete row's label is formatted with the app name.
        tap(settings, app.getString(R.string.settings_account_delete_account, app.getString(R.string.app_name)))
        // The first delete button leads to a password view in the same fragment, which is read
        // again after idling.
        settings.getFragment().requireView().findViewById<View>(R.id.btn_delete).performClick()
        idle()
        val final = settings.getFragment().requireView()
        val password = final.findViewById<StickyTextInputLayout>(R.id.edit_password)

        // A wrong password leaves the account in place and puts the invalid-password error on the
        // field.
        password.setText("not-my-password")
        final.findViewById<View>(R.id.btn_delete).performClick()
        waitFor { password.error != null }
        assertEquals(app.getString(R.string.reg_error_invalid_password_entered), password.error.toString())

        // With the right password the app returns to the splash, the server no longer has the user
        // and the authenticator holds no access token.
        password.setText(StartApp.DEMO_PASSWORD)
        final.findViewById<View>(R.id.btn_delete).performClick()
        val next = StartApp.awaitStarted(app)
        assertEquals(SplashActivity::class.java.name, next?.component?.className)
        assertNull(server.userOf(demo.userId))
        assertNull(KoinContextHandler.get().get<MojioAuthenticator>().accessToken)
    }

    @Test
    fun sendsTheCcpaAccessAndDeleteRequestsAndTheDoNotSellChoice() {
        val about = open(R.string.nav_about)
        tap(about, app.getString(R.string.settings_about_privacy_center))
        val ccpa = Robolectric.buildActivity(CCPAActivity::class.java, StartApp.awaitStarted(app)).setup().get()

        // For access and then delete, the loop opens the page, marks its markdown as loaded and
        // presses the request action. It then waits for the done dialog and pops back so the next
        // button is visible.
        for ((button, action) in listOf(R.string.privacy_center_ccpa_access_button to R.string.privacy_center_ccpa_request_access,
                R.string.privacy_center_ccpa_delete_button to R.string.privacy_center_ccpa_request_delete)) {
            tap(ccpa, app.getString(button))
            pageLoaded(ccpa)
            tap(ccpa, app.getString(action))
            waitFor { ccpa.supportFragmentManager.findFragmentByTag(BaseMarkdownButtonFragment.TAG_DIALOG_REQUEST_ACTION_DONE) != null }
            ccpa.supportFragmentManager.popBackStackImmediate()
        }
        // The server records the two request types in order, access first.
        assertEquals(listOf("Access", "Delete"), server.ccpaOf(demo.userId).second)

        tap(ccpa, app.getString(R.string.privacy_center_ccpa_do_not_sell))
        val choice = ccpa.findViewById<SwitchCompat>(R.id.switch_do_not_sell)
        // The switch is enabled only after the current choice loads, and clicking it must set the
        // server's do-not-sell flag.
        waitFor { choice.isEnabled }
        choice.performClick()
        waitFor { server.ccpaOf(demo.userId).first }
    }

    @Test
    fun theFirstStartAsksForMarketingConsentOnceAndStoresTheAnswer() {
        // With no stored consent, the start still lands on home, which then starts the terms
        // screen.
        val home = signedInHome(consent = null)
        assertEquals(HomeActivity::class.java, home.javaClass)
        val terms = StartApp.awaitStarted(app)!!
        assertEquals(TermsActivity::class.java.name, terms.component?.className)
        val termsScreen = Robolectric.buildActivity(TermsActivity::class.java, terms).setup().get()
        // Answering yes and returning the result to home stores accepted under the consent key.
        tap(termsScreen, app.getString(R.string.tos_marketing_opt_in_yes))
        shadowOf(home).receiveResult(terms, shadowOf(termsScreen).resultCode, shadowOf(termsScreen).resultIntent)
        val consent = app.getString(R.string.about_marketing_consent_terms_acceptance_key)
        waitFor { server.storageOf("users", demo.userId)[consent] == "accepted" }
        // A second await with 2000 returns null, so nothing else is started after the answer.
        assertNull(StartApp.awaitStarted(app, 2000))
    }

    @Test
    fun aboutOpensTheLegalPages() {
        // Consent is already accepted, so no terms screen comes between the start and the drawer.
        val home = signedInHome(consent = "accepted")

        val about = settingsFromDrawer(home, R.string.nav_about)
        tap(about, app.getString(R.string.settings_about_terms_and_conditions))
        // The terms row starts an intent that carries the terms URL as EXTRA_URL.
        assertEquals(app.getString(R.string.about_terms_url), StartApp.awaitStarted(app)?.getStringExtra("EXTRA_URL"))
        tap(about, app.getString(R.string.settings_about_licenses_list))
        // The licenses row opens another SettingsActivity that shows the licenses text.
        val licences = Robolectric.buildActivity(SettingsActivity::class.java, StartApp.awaitStarted(app)).setup().get()
        assertEquals(true, texts(licences).contains(app.getString(R.string.settings_about_licenses_text)))

        // every row shown opens its page: none does nothing
        val rows = (about.getFragment().requireView() as ViewGroup).getChildAt(0) as ViewGroup
        // The rows are the children of the first child of the fragment's root view. Only the rows
        // that are shown and clickable are tried.
        for (row in (0 until rows.childCount).map { rows.getChildAt(it) }.filter { it.isShown && it.isClickable }) {
            row.performClick()
            idle()
            // nextStartedActivity takes each started intent off the queue, so every row's click is
            // checked on its own, with the row's title as the failure message.
            assertNotNull(row.findViewById<TextView>(R.id.txt_title).text.toString(), shadowOf(app).nextStartedActivity)
        }
    }

    /** Signs in, starts the app from its start screen (home) and taps the drawer's entry [item]. */
    private fun open(item: Int) = settingsFromDrawer(signedInHome(consent = "accepted"), item)

    private fun openAccount() = open(R.string.nav_account)

    private fun signedInHome(consent: String?): Activity {
        // Imperial US is set before sign-in, so the unit test can see the switch to metric. A null
        // consent means no consent is stored.
        Preference.MEASUREMENT_UNIT.setValue(app, MeasurementUnit.IMPERIAL_US.key)
        signIn(marketingConsent = consent)
        return StartApp.run(app, Intent(app, SplashActivity::class.java), hops = 1)
    }

    /** The markdown page of the shown CCPA screen finished loading (its host is absent here). */
    private fun pageLoaded(activity: Activity) {
        // Calls the WebView client's onPageFinished by hand with the last loaded URL, since
        // Robolectric's WebView loads nothing.
        val page = activity.findViewById<WebView>(R.id.markdownView)
        shadowOf(page).webViewClient.onPageFinished(page, shadowOf(page).lastLoadedUrl)
        idle()
    }

    /**
     * Helpers shared with the other screen tests through imports; none of them keeps state between
     * calls.
     */
    companion object {
        /** Opens home's drawer and taps its entry [item]. */
        fun tapInDrawer(home: Activity, item: Int) {
            // The drawer opens without animation, so its entries are on screen for tap at once.
            home.findViewById<DrawerLayout>(R.id.layout_drawer).openDrawer(GravityCompat.START, false)
            tap(home, home.getString(item))
        }

        /** The settings screen that home's drawer entry [item] opens. */
        fun settingsFromDrawer(home: Activity, item: Int): SettingsActivity {
            tapInDrawer(home, item)
            // The App is taken from the activity's application, so callers need not pass one.
            return Robolectric.buildActivity(SettingsActivity::class.java, StartApp.awaitStarted(home.application as App)!!).setup().get()
        }

        /** Waits for home's overview tile titled [title] and taps it. */
        fun tapOverviewTile(home: Activity, title: Int) {
            // The tile list uses an id from the generic module's R class.
            val tiles = home.findViewById<RecyclerView>(io.moj.mobile.android.motion.generic.R.id.car_overview_menu)
            // Finds the laid-out tile whose title equals the string. Tiles may appear only after a
            // load, hence the waitFor.
            fun tile() = (0 until tiles.childCount).map { tiles.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.item_decorated_title).text == home.getString(title) }
            waitFor { tile() != null }
            tile()!!.performClick()
        }

        /** The alert dialog of the dialog fragment shown under [tag], once it shows. */
        fun dialog(activity: Activity, tag: String): AlertDialog {
            // findFragmentByTag returns null until the fragment is added, so the wait comes before
            // the cast.
            waitFor { (activity as FragmentActivity).supportFragmentManager.findFragmentByTag(tag) != null }
            return ((activity as FragmentActivity).supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog as AlertDialog
        }

        /**
         * Reads the edit dialog at once without waiting, so it must already be shown when called.
         */
        fun editDialog(activity: Activity) = ((activity as FragmentActivity).supportFragmentManager
            .findFragmentByTag(EditTextDialogFragment.TAG) as DialogFragment).dialog as AlertDialog

        /**
         * Types the text, presses the positive button and idles. The dialog may stay open with an
         * error, which errorOf reads.
         */
        fun save(dialog: AlertDialog, text: String) {
            dialog.findViewById<EditText>(io.moj.motion.base.R.id.edit_text)!!.setText(text)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
        }

        /**
         * The error on the dialog's input layout as a string, or null when none is set.
         */
        fun errorOf(dialog: AlertDialog) =
            dialog.findViewById<com.google.android.material.textfield.TextInputLayout>(io.moj.motion.base.R.id.text_input_layout)!!.error?.toString()

        fun idle() = shadowOf(Looper.getMainLooper()).idle()

        /**
         * Lets the main looper run the app's callbacks until [done] holds (8 s at most), moving
         * the clock on by [step] as it goes (the loaders reload a while after a change).
         */
        fun waitFor(step: Duration = Duration.ofMillis(50), done: () -> Boolean) {
            // The 8000 ms limit is real time, while step moves the looper clock. Each pass
            // advances 50 ms of app time by default, checks done, then sleeps 50 ms of real time
            // so background work can post back, which allows at most about 160 passes before the
            // AssertionError.
            val end = System.currentTimeMillis() + 8000
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(step)
                if (done()) return
                Thread.sleep(50)
            }
            throw AssertionError("timed out")
        }

        /**
         * Idles first, then collects depth first the non-blank text of each visible TextView. The
         * walk stops at a hidden view, so its whole subtree is left out, and views in other
         * windows such as dialogs are never reached.
         */
        fun texts(activity: Activity): List<String> {
            idle()
            val all = mutableListOf<String>()
            fun walk(v: View) {
                if (v.visibility != View.VISIBLE) return
                if (v is TextView && !v.text.isNullOrBlank()) all += v.text.toString()
                if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
            }
            walk(activity.window.decorView)
            return all
        }

        /** Clicks the shown view with [text], or the clickable row that holds it, as a finger would. */
        fun tap(activity: Activity, text: String) {
            idle()
            fun find(v: View): View? {
                if (v.visibility != View.VISIBLE) return null
                // Only exact text matches count; the first match in depth-first order wins.
                if (v is TextView && v.text?.toString() == text) return v
                if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
                return null
            }
            // Starts from the first match and climbs its parents until one is clickable, so
            // tapping a label inside a row clicks the row.
            var view: View = find(activity.window.decorView) ?: throw AssertionError("no '$text' shown")
            while (!view.isClickable) view = view.parent as View
            view.performClick()
            idle()
        }
    }
}
