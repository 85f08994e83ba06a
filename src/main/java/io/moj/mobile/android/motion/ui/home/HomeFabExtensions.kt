package io.moj.mobile.android.motion.ui.home

import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * Fades the home map button out and hides it.
 */
fun FloatingActionButton.hideFab() {
    animate().alpha(0f).setDuration(HomeFragment.FABS_ANIMATION_TIME).withEndAction { hide() }.start()
}

/**
 * Shows the home map button and fades it in.
 */
fun FloatingActionButton.showFab() {
    animate().cancel()
    show()
    animate().alpha(1f).setDuration(HomeFragment.FABS_ANIMATION_TIME).start()
}
