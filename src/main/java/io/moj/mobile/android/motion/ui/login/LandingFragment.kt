/*
 * Inflates the landing screen, sends taps on the environment area, sign-in and sign-up views to
 * one click handler, and clears every local database table each time the view is built. Sign-in
 * and sign-up are passed on to the host activity through loginActivity. The sign-in path also
 * records an analytics event first. Repeated taps on the environment area count up toward a
 * threshold that opens the environment switcher dialog.
 */
package io.moj.mobile.android.motion.ui.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import io.moj.mobile.android.motion.R
import io.moj.motion.base.analytics.Event
import io.moj.motion.data.cache.MainDatabase

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.koin.android.ext.android.getKoin

/**
 * Simple fragment that acts as a container for the login layout
 */
class LandingFragment : LoginFragment(), View.OnClickListener {

    /**
     * Taps on the environment area since the dialog last opened. It is set back to zero each time
     * the dialog opens, and a new fragment instance starts again from zero.
     */
    private var logoClickCount: Int = 0

    companion object {
        fun newInstance(): LandingFragment = LandingFragment()

        // Taps on the environment container needed to open the environment switcher
        private const val SWITCHER_CLICK_THRESHOLD = 7
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_landing, container, false)
            .apply {
                findViewById<View>(R.id.container_env).setOnClickListener(this@LandingFragment)
                findViewById<TextView>(R.id.txt_sign_in).setOnClickListener(this@LandingFragment)
                findViewById<TextView>(R.id.txt_sign_up).setOnClickListener(this@LandingFragment)
            }

        // The clearing runs as a coroutine, so onCreateView returns before the tables are empty.
        emptyDatabase()

        return root
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.container_env -> {
                // The count goes up before the check, so with a threshold of 7, taps one to six do
                // nothing and the seventh opens the dialog and resets the count.
                if (++logoClickCount >= SWITCHER_CLICK_THRESHOLD) {
                    logoClickCount = 0
                    EnvironmentSwitchDialogFragment.newInstance()
                        .show(parentFragmentManager, EnvironmentSwitchDialogFragment.TAG)
                }
            }

            R.id.txt_sign_in -> {
                trackEvent(Event.LOGIN_SPLASH_SIGN_IN_TAPPED)
                // The safe call means the tap does nothing if loginActivity is null.
                loginActivity?.onStartSignIn()
            }

            R.id.txt_sign_up -> loginActivity!!.onStartSignUp()
        }
    }

    /**
     * launchWhenCreated holds the work until the view lifecycle reaches CREATED and cancels it
     * when that lifecycle is destroyed. withContext(Dispatchers.IO) moves the blocking
     * clearAllTables call off the main thread.
     */
    fun Fragment.emptyDatabase() {
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            withContext(Dispatchers.IO) {
                @Suppress("BlockingMethodInNonBlockingContext")
                getKoin().get<MainDatabase>().clearAllTables()
            }
        }
    }
}
