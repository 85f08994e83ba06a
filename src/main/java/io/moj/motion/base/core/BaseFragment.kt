package io.moj.motion.base.core

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.segment.analytics.Properties
import io.moj.java.sdk.logging.Log
import io.moj.mobile.module.utility.android.os.DeviceUtils
import io.moj.motion.base.analytics.Event
import io.moj.motion.base.analytics.Screen
import io.moj.motion.base.event.LocalEvent
import io.moj.motion.base.preferences.Preference
import io.moj.motion.base.receiver.NetworkStateBroadcastReceiver
import io.moj.motion.base.util.LocalTimeUtils

/**
 * Base of the app's screens. It tracks the screen while it is resumed, offers the progress and
 * error dialogs through [dialogHelper], and repeats failed requests through [syncData] when the
 * user taps Retry.
 */
abstract class BaseFragment : Fragment() {

    private var resumedTimestamp: Long? = null
    /** The start of the session this screen last refreshed for. */
    private var sessionStartTime: Long? = null
    private val networkStateReceiver = NetworkStateBroadcastReceiver()

    /**
     * Null while the fragment is not attached.
     */
    var dialogHelper: ErrorDialogHelper? = null
        private set

    /**
     * The key the screen is tracked under, its class name without "Fragment". Example:
     * "SettingsAccountFragment" becomes "SettingsAccount".
     */
    val screenKey: String
        get() = javaClass.simpleName.removeSuffix("Fragment")

    override fun onAttach(context: Context) {
        super.onAttach(context)
        dialogHelper = ErrorDialogHelper(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dialogHelper?.onRestoreInstanceState(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Marks when the screen became visible; onPause reports the elapsed seconds since then.
        resumedTimestamp = LocalTimeUtils.getCurrentLocalTime(requireContext())
        Log.v(javaClass.simpleName, "onResume()")
        // A session starts each time the app comes to the foreground (App stores when).
        val sessionStart = Preference.SESSION_START_TIME.getLongValue(requireContext())
        if (sessionStart != sessionStartTime) {
            sessionStartTime = sessionStart
            onNewSession()
        }

        if (checkInternetOnResume()) {
            dialogHelper?.let {
                networkStateReceiver.register(it, requireContext(), LocalEvent.INTERNET_AVAILABLE, LocalEvent.INTERNET_UNAVAILABLE)
                if (!DeviceUtils.hasInternetConnection(requireContext())) {
                    it.showNoInternetAvailableSnackbar()
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        Log.v(javaClass.simpleName, "onPause()")
        if (checkInternetOnResume()) {
            networkStateReceiver.unregister(requireContext())
        }
        context?.let {
            // Example: screenKey "Settings" with suffix "edit" gives "Settings-edit"; a null
            // suffix gives "Settings".
            val suffix = getScreenSuffix()?.let { suffixValue -> "-$suffixValue" } ?: ""
            Screen.track(it, "$screenKey$suffix", LocalTimeUtils.getElapsedSeconds(it, resumedTimestamp), getScreenProperties())
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        dialogHelper?.onSaveInstanceState(outState)
    }

    override fun onDetach() {
        dialogHelper = null
        super.onDetach()
    }

    /**
     * Appended to the screen key with a dash, for screens shown in several forms.
     */
    open fun getScreenSuffix(): String? = null

    open fun getScreenProperties(): Properties? = null

    /**
     * The event the host activity tracks when the user goes back from this screen.
     */
    open fun getBackTappedEvent(): Event? = null

    /**
     * True shows a snackbar while the device has no internet connection.
     */
    open fun checkInternetOnResume(): Boolean = false

    /**
     * The host activity asks this first when the user presses back.
     *
     * @return true when the fragment handled the press itself.
     */
    open fun onBackPressed(): Boolean = false

    /**
     * A new user session has started (also when the screen first shows); screens refresh what
     * they fetched for the previous one.
     */
    open fun onNewSession() {}

    /**
     * Points the dialog shown under [tag] in the parent fragment manager at [targetFragment] again,
     * so that a dialog that outlived the recreation of its target delivers its result under
     * [requestCode] to the new instance.
     */
    protected fun restoreTargetFragment(tag: String, targetFragment: Fragment, requestCode: Int) {
        parentFragmentManager.findFragmentByTag(tag)?.setTargetFragment(targetFragment, requestCode)
    }

    open fun trackEvent(event: Event?, properties: Properties? = null) {
        // The event is dropped while the fragment is detached.
        event?.takeIf { context != null }?.track(requireContext(), properties)
    }

    /**
     * Starts the request known by [requestCode]. Subclasses that run requests override this, so a
     * request can be repeated from the retry dialog.
     */
    protected open fun syncData(requestCode: Int) {
    }

    /**
     * The user tapped Retry in the error dialog. [requestCodes] holds the failed requests; each is
     * started again through [syncData].
     */
    open fun onRetryRequest(requestCodes: HashSet<Int>) {
        onRetryRequest()
        requestCodes.forEach { syncData(it) }
    }

    /**
     * The user tapped Retry in the error dialog, whatever the failed requests were.
     */
    open fun onRetryRequest() {
    }

    /**
     * The user tapped Cancel in the error dialog, giving up the failed [requestCodes].
     */
    open fun onCancelRequest(requestCodes: HashSet<Int>) {
        onCancelRequest()
    }

    open fun onCancelRequest() {
    }
}
