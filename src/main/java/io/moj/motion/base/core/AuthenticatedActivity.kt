package io.moj.motion.base.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.annotation.StringRes
import io.moj.java.sdk.logging.Log
import io.moj.motion.base.event.LocalEvent
import io.moj.motion.base.event.LocalEventManager
import io.moj.motion.base.helper.BaseHelper

/**
 * Base of the screens shown to a signed-in user. When the session expires
 * ([LocalEvent.SESSION_EXPIRED]), the user is logged out and the app starts again from the
 * beginning.
 */
abstract class AuthenticatedActivity : BaseActivity(), ILogoutCallback {

    private val sessionExpiredReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            onSessionExpired()
        }
    }

    override fun onStart() {
        super.onStart()
        // Only started activities hear the event; with none started, the app logs out by itself.
        LocalEventManager.register(this, sessionExpiredReceiver, LocalEvent.SESSION_EXPIRED)
    }

    override fun onStop() {
        LocalEventManager.unregister(this, sessionExpiredReceiver)
        super.onStop()
    }

    private fun onSessionExpired() {
        Log.i(TAG, "Session expired, logging out...")
        BaseHelper.baseModuleCallback.logoutFromBase(this)
    }

    override fun onLogout() {
        BaseHelper.baseModuleCallback.startActivityWith(this)
        finish()
    }

    fun setToolbarTitle(title: CharSequence?) {
        supportActionBar?.title = title
    }

    fun setToolbarTitle(@StringRes titleResId: Int) {
        setToolbarTitle(getText(titleResId))
    }

    fun setToolbarSubtitle(subtitle: CharSequence?) {
        supportActionBar?.subtitle = subtitle
    }

    fun setTitleAndSubtitle(title: CharSequence?, subtitle: CharSequence?) {
        setToolbarTitle(title)
        setToolbarSubtitle(subtitle)
    }

    companion object {
        private val TAG = AuthenticatedActivity::class.java.simpleName
    }
}
