package io.moj.mobile.android.motion.ui.featureNavigation

import android.content.Context
import android.content.Intent

/**
 * Gives the intent of the onboarding tutorial. The default build has no tutorial screen, so there
 * is no intent and the callers show nothing.
 */
class OnboardingTutorialActivityFeatureNavigator(context: Context) {

    fun newIntent(): Intent? = null
}
