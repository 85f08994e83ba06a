package io.moj.motion.base.core

import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.annotation.IdRes
import androidx.annotation.StyleRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import io.moj.motion.base.R
import io.moj.motion.base.analytics.Event

/**
 * Base of the app's activities. It hosts one screen at a time in a container (usually
 * R.id.container_content), tracks the back event of the screen shown there, and hands the display
 * cutout to a [FullScreenFragment].
 */
abstract class BaseActivity : AppCompatActivity() {

    private val fullScreenFragmentCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
            if (f is FullScreenFragment) {
                f.adjustPadding(getCutoutTopPadding())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before the views are created.
        getThemeRes()?.let { setTheme(it) }
        super.onCreate(savedInstanceState)
        supportFragmentManager.registerFragmentLifecycleCallbacks(fullScreenFragmentCallbacks, false)
    }

    override fun onDestroy() {
        supportFragmentManager.unregisterFragmentLifecycleCallbacks(fullScreenFragmentCallbacks)
        super.onDestroy()
    }

    /**
     * A theme to use instead of the one in the manifest, or null to keep it.
     */
    @StyleRes
    protected open fun getThemeRes(): Int? = null

    /**
     * The screen currently shown, or null when the container holds none.
     */
    open fun getFragment(): BaseFragment? =
        supportFragmentManager.findFragmentById(R.id.container_content) as? BaseFragment

    /**
     * Shows [fragment] in the container in place of the one there. The fragment is tagged, and
     * named on the back stack, by its class's simple name.
     *
     * @param addToBackStack true lets Back return to the previous screen.
     * @param animate true animates the change of screen.
     */
    fun addFragment(@IdRes containerViewId: Int, fragment: Fragment, addToBackStack: Boolean, animate: Boolean) {
        val name = fragment.javaClass.simpleName
        supportFragmentManager.beginTransaction().apply {
            if (animate) setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            replace(containerViewId, fragment, name)
            if (addToBackStack) addToBackStack(name)
        }.commitAllowingStateLoss()
    }

    override fun onBackPressed() {
        trackEvent(getFragment()?.getBackTappedEvent())
        // The screen is asked first; it may handle the press itself.
        if (getFragment()?.onBackPressed() != true) super.onBackPressed()
    }

    open fun trackEvent(event: Event?) {
        event?.track(this)
    }

    /**
     * False once the activity is finishing or destroyed, when results should be dropped.
     */
    fun isActive(): Boolean = !isFinishing && !isDestroyed

    /**
     * The height in pixels of the display cutout at the top of the screen, 0 when there is none or
     * the window is not attached yet.
     */
    fun getCutoutTopPadding(): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.decorView.rootWindowInsets?.displayCutout?.safeInsetTop ?: 0
        } else {
            0
        }
}
