/*
 * Records when a dialog is resumed and, on pause, reports the elapsed seconds as a screen view
 * under a key built from the screen key plus an optional suffix. show() also runs pending
 * transactions right away and logs, rather than throws, the state error.
 */
package io.moj.mobile.android.motion.ui.shared

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import io.moj.java.sdk.logging.Log
import io.moj.mobile.android.motion.App
import io.moj.motion.base.analytics.Event
import io.moj.motion.base.analytics.Screen
import io.moj.motion.base.util.LocalTimeUtils

abstract class BaseDialogFragment : DialogFragment() {

    private var resumedTimestamp : Long? = null
    open val screen: Screen? = null

    override fun onResume() {
        super.onResume()
        resumedTimestamp = LocalTimeUtils.getCurrentLocalTime(requireContext())
        Log.v(javaClass.simpleName, "onResume()")
    }

    override fun onPause() {
        super.onPause()
        Log.v(javaClass.simpleName, "onPause()")
        context?.let {
            // Example: key "Settings" with suffix "edit" gives "Settings-edit"; a null suffix adds
            // nothing.
            val suffix = screenSuffix?.let { suffixValue -> "-$suffixValue" } ?: ""
            val key = "$screenKey$suffix"
            Screen.track(it, key, LocalTimeUtils.getElapsedSeconds(it, resumedTimestamp))
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)

            // Runs the show transaction right away; an IllegalStateException from showing after
            // the state is saved is only logged, so the dialog does not appear.
            manager.executePendingTransactions()
        } catch (e: IllegalStateException) {
            Log.e(TAG, "Attempting to show dialog after onSaveInstanceState() called.", e)
        }
    }

    protected val app get() = requireContext().applicationContext as App

    protected open fun trackEvent(event: Event?) {
        // The event is tracked only while a context is attached; otherwise it is dropped.
        event?.takeIf { context != null }?.track(requireContext())
    }

    /**
     * Without a screen, a class named "FooDialogFragment" gives the key "FooDialog".
     */
    open val screenKey get() = screen?.key ?: javaClass.simpleName.removeSuffix("Fragment")

    open val screenSuffix: String? get() = null

    companion object {
        private val TAG = BaseDialogFragment::class.java.simpleName
    }
}
