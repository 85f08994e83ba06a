package io.moj.mobile.android.motion.ui.login

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import io.moj.mobile.android.motion.App
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.waitFor
import io.moj.mobile.android.motion.ui.splash.SplashActivity
import io.moj.motion.base.widget.StickyTextInputLayout
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer
import standin.host.StartApp

/**
 * The start from the launcher with no account on the device, as a user runs it: the splash screen
 * opens the login screen for a result, and the login screen's result resumes the start.
 */
class LoginFlow(private val app: App, private val server: StandInServer) {

    private lateinit var splash: ActivityController<SplashActivity>
    private lateinit var loginIntent: Intent
    lateinit var login: ActivityController<LoginActivity>

    /** Starts the app from its launcher activity; returns the login screen it opens (landing). */
    fun start(): LoginActivity {
        StartApp.pointAt(app, server)
        splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        loginIntent = StartApp.awaitStarted(app)!!
        login = Robolectric.buildActivity(LoginActivity::class.java, loginIntent).setup()
        return login.get()
    }

    /** Hands the result of the login screen (or of the splash screen's [intent]) back to the splash screen, which resumes the start. */
    fun returnToSplash(screen: Activity, intent: Intent = loginIntent) {
        shadowOf(splash.get()).receiveResult(intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        splash.pause().resume()
    }

    /** Taps the view, then waits until [done] (the server answered, a screen changed). */
    fun tap(activity: Activity, id: Int, done: () -> Boolean = { true }) {
        activity.findViewById<View>(id).performClick()
        waitFor(done = done)
    }

    fun field(activity: Activity, id: Int): StickyTextInputLayout = activity.findViewById(id)

    /** The message of the dialog shown last, or null. */
    fun dialogMessage(): String? =
        ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()?.takeIf { it.isNotEmpty() }
}
