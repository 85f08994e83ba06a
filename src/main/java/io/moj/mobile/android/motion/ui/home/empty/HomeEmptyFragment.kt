/*
 * Renders the home screen shown when no device is mapped, with a toolbar and an add-device button.
 * onCreateView inflates the layout, registers this fragment as the click listener and installs the
 * toolbar as the action bar. adjustPadding later pushes the toolbar below the display cutout, and
 * onClick records an analytics event before navigating.
 */
package io.moj.mobile.android.motion.ui.home.empty

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.home.HomeBaseFragment
import io.moj.mobile.android.motion.ui.onboarding.devices.OnboardingDeviceActivity
import io.moj.motion.base.analytics.Event
import io.moj.motion.base.core.FullScreenFragment
import io.moj.motion.base.util.setupActionBar
import io.moj.motion.base.util.setupMenuNavigationForAccessibility

/**
 * The home fragment used when asset > device mapping is empty. This can also be the first screen
 * users see after login.
 */
class HomeEmptyFragment : HomeBaseFragment(), View.OnClickListener, FullScreenFragment {
    companion object {
        @JvmField val STATUS_BAR_HEIGHT = 24

        private const val ARG_IS_FIRST_LOGIN = "ARG_IS_FIRST_LOGIN"

        /**
         * The flag travels in the arguments Bundle, so it is restored when the system recreates
         * the fragment.
         */
        fun newInstance(isFirstLogin: Boolean): HomeEmptyFragment =
            HomeEmptyFragment().apply {
                this.arguments = newArguments(isFirstLogin)
            }

        private fun newArguments(isFirstLogin: Boolean): Bundle = Bundle().apply {
            this.putBoolean(ARG_IS_FIRST_LOGIN, isFirstLogin)
        }
    }

    private lateinit var root: View
    private lateinit var toolbar: Toolbar

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        root = inflater.inflate(R.layout.fragment_home_empty_new, container, false)
        root.findViewById<View>(R.id.btn_add_device).setOnClickListener(this)
        toolbar = root.findViewById(io.moj.motion.data.R.id.toolbar)
        // Throws if the host is not an AppCompatActivity.
        toolbar.setupActionBar(activity as AppCompatActivity, true, 0)
        toolbar.setupMenuNavigationForAccessibility(R.attr.bodyTextOneColor)
        return root
    }

    /**
     * Needs onCreateView to have run first, since toolbar is lateinit; with a cutout of 30, the
     * top padding becomes 54 pixels.
     */
    override fun adjustPadding(cutoutTopPadding: Int) {
        toolbar.visibility = View.VISIBLE
        toolbar.setPadding(0, cutoutTopPadding + STATUS_BAR_HEIGHT, 0, 0)
    }

    override fun onClick(v: View?) {
        // A null view throws here; ids other than the two below are ignored.
        when (v!!.id) {
            R.id.btn_menu -> {
                trackEvent(Event.HOME_EMPTY_STATE_MENU_TAPPED)
                // When no home activity is returned, the tap only records the event.
                getHomeActivity()?.onMenuPressed()
            }
            R.id.btn_add_device -> {
                trackEvent(Event.HOME_EMPTY_STATE_ADD_DEVICE_TAPPED)
                startActivity(OnboardingDeviceActivity.newIntent(requireContext(), true))
            }
        }
    }
}
