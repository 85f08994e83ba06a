package io.moj.mobile.android.motion.ui.featureNavigation

import android.content.Context
import android.content.Intent

import io.moj.mobile.android.motion.ui.splash.SplashActivity

/**
 * Gives the intent of the app's start screen, which everything that returns to the start (logout,
 * an expired session, an environment switch, a deleted account) opens.
 */
class SplashActivityFeatureNavigator(private val context: Context) {

    fun newIntent(): Intent = Intent(context, SplashActivity::class.java)
}
