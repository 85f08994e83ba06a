package io.moj.mobile.android.motion.ui.featureNavigation

import android.content.Context

import io.moj.mobile.android.motion.ui.login.SignUpFragment

/**
 * Names the fragment that runs sign-up. LoginActivity instantiates it by this name, so a build
 * with its own sign-up screen (a subclass of the open SignUpFragment) only changes the name here.
 * The default build uses SignUpFragment itself.
 */
class SignUpFragmentFeatureNavigator(context: Context) {

    val entryPointClassName: String = SignUpFragment::class.java.name
}
