/*
 * Fragment that inflates its fixed layout, keeps the view in root and returns it, with no
 * arguments, state or listeners.
 */
package io.moj.mobile.android.motion.ui.settings.autoCrashNotification

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import io.moj.mobile.android.motion.R
import io.moj.motion.base.core.BaseFragment

class AutoCrashNotificationFragment : BaseFragment() {
    companion object {
        fun newInstance(): AutoCrashNotificationFragment {
            return AutoCrashNotificationFragment()
        }
    }

    private lateinit var root: View

    /**
     * Layout resource for this fragment
     */
    val fragmentLayout: Int
        get() = R.layout.fragment_auto_crash_notification

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        val v: View = inflater.inflate(fragmentLayout, container, false)
        root = v

        return root
    }
}
