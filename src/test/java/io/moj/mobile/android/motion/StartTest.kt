/*
 * Runs the app's start under Robolectric against the AppTest server: a start without an account, a
 * signed-in start, the crash handler, the roadside terms prompt, and sign-out on a refused token.
 * StartApp points the app at the server, seeds and signs in accounts, and runs or awaits the
 * activities the splash starts, so tests follow the screens hop by hop. The server's recorded
 * request paths show what each start fetched. Activities are built by hand, and results between
 * them are passed with shadowOf(...).receiveResult.
 */
package io.moj.mobile.android.motion

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import io.moj.java.sdk.Resource
import io.moj.mobile.android.motion.ui.features.vehicles.roadsideAssistance.RoadsideAssistanceActivity
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.dialog
import io.moj.mobile.android.motion.ui.shared.AlertDialogFragment
import io.moj.mobile.android.motion.ui.shared.TermsActivity
import io.moj.mobile.android.motion.ui.home.HomeActivity
import io.moj.mobile.android.motion.ui.login.LoginActivity
import io.moj.mobile.android.motion.ui.splash.SplashActivity
import android.os.Looper
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.service.auth.MojioAuthenticator
import io.moj.motion.base.preferences.Preference
import org.koin.core.context.KoinContextHandler
import org.robolectric.Shadows.shadowOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.host.StartApp

/** The start: the manifest's App and launcher activity, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class StartTest : AppTest() {

    @Test
    fun withNoAccountTheStartOpensSignIn() {
        StartApp.pointAt(app, server)

        // hops = 1 follows one activity start from the splash. Without an account it reaches
        // LoginActivity after asking only for /v2/me.
        val screen = StartApp.run(app, Intent(app, SplashActivity::class.java), hops = 1)

        assertEquals(LoginActivity::class.java, screen.javaClass)
        assertEquals(listOf("/v2/me"), server.requests.map { it.path })
    }

    @Test
    fun aSignedInStartSyncsTheAccountAndOpensHomeOnItsVehicle() {
        signIn()

        // setup() runs the splash through resume; awaitStarted then waits for the next activity it
        // starts.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertTrue(splash.findViewById<View>(R.id.linear_powered_by_mojio).isShown)
        val home = StartApp.awaitStarted(app)

        assertEquals(HomeActivity::class.java.name, home?.component?.className)
        assertEquals(demo.userId, Preference.PRIMARY_USER.getValue(app))
        assertEquals(demo.vehicleId, Preference.SELECTED_ASSET.getValue(app))
        // Query strings are cut off so only paths are compared. containsAll allows other requests
        // in any order.
        val paths = server.requests.map { it.path!!.substringBefore('?') }
        assertTrue(paths.containsAll(listOf("/v2/me", "/v2/vehicles", "/v2/mojios", "/v1/users/${demo.userId}/storage")))
    }

    @Test
    fun aCrashOnTheMainThreadLeavesItsMessageAndLastFramesInTheCrashLog() {
        val crash = IllegalStateException("engine stalled")
        // what the runtime does with an exception that ends the main thread
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Looper.getMainLooper().thread, crash)

        // The crash log holds the message, then the first 20 frames, one per line.
        val log = Preference.APPLICATION_CRASHLOG.getValue(app)!!.lines()
        assertEquals(listOf("engine stalled") + crash.stackTrace.take(20).map { it.toString() }, log)
    }

    @Test
    fun anAccountThatNeverAnsweredTheRoadsideTermsIsAskedForThemAndTheAnswerIsStored() {
        StartApp.pointAt(app, server)
        // Seeded directly, without the demo data signIn adds, so the account has no stored answer
        // to the roadside terms.
        val userId = server.seedUser(StartApp.DEMO_EMAIL, StartApp.DEMO_PASSWORD, phoneNumber = "+15550100")
        StartApp.signIn(app)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The splash's next start is the roadside screen, not home.
        val roadsideIntent = StartApp.awaitStarted(app)!!
        val roadside = Robolectric.buildActivity(RoadsideAssistanceActivity::class.java, roadsideIntent).setup().get()
        // Tapping the terms check box opens TermsActivity.
        roadside.findViewById<View>(R.id.check_tos).performClick()
        val termsIntent = StartApp.awaitStarted(app)!!
        val terms = Robolectric.buildActivity(TermsActivity::class.java, termsIntent).setup().get()

        // Decline asks first why the terms matter; "Cancel" leaves them open.
        terms.findViewById<View>(R.id.btn_decline).performClick()
        val why = dialog(terms, AlertDialogFragment::class.java.simpleName)
        assertEquals(app.getString(R.string.roadside_assistance_tos_decline_dialog_message), why.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The negative button cancels the prompt, leaving the terms open for accept.
        why.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        terms.findViewById<View>(R.id.btn_accept).performClick()
        // Results are handed back by hand: terms to roadside, then, after back, roadside to
        // splash, after which the splash moves on to home.
        shadowOf(roadside).receiveResult(termsIntent, shadowOf(terms).resultCode, shadowOf(terms).resultIntent)
        roadside.onBackPressed()
        shadowOf(splash).receiveResult(roadsideIntent, shadowOf(roadside).resultCode, shadowOf(roadside).resultIntent)

        assertEquals(HomeActivity::class.java.name, StartApp.awaitStarted(app)?.component?.className)
        // The answer is stored as "accepted" in the user's storage, under the key from resources.
        assertEquals("accepted", server.storageOf(Resource.USER.path, userId)[app.getString(R.string.roadside_assistance_terms_acceptance_key)])
    }

    @Test
    fun aRefusedTokenSignsTheUserOutAndTheStartAsksToSignInAgain() {
        signIn()
        // Every token the server issued is refused from now on.
        server.revokeTokens()

        // A background call (as the update services make) is refused: with no screen shown, the
        // app logs out by itself (and cancels the calls in flight, this one too).
        val koin = KoinContextHandler.get()
        // Failure of this call is ignored: it is refused or cancelled, and only the sign-out is
        // checked.
        runCatching { koin.get<MojioClient>().v2Api!!.getUser().execute() }
        // Polls up to 100 times, 50 ms apart (about 5 s), idling the main looper each round so
        // work posted to it runs.
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (koin.get<MojioAuthenticator>().accessToken == null) break
            Thread.sleep(50)
        }

        assertEquals(null, koin.get<MojioAuthenticator>().accessToken)
        // With no token, the start goes back to sign in.
        val screen = StartApp.run(app, Intent(app, SplashActivity::class.java), hops = 1)
        assertEquals(LoginActivity::class.java, screen.javaClass)
    }
}
