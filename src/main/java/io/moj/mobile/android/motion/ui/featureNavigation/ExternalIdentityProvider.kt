package io.moj.mobile.android.motion.ui.featureNavigation

import android.content.Context

import io.moj.mobile.android.motion.ui.login.extAuth.ExtIdentityProvider

/**
 * Gives the external identity provider of this build. The default build signs in with the Mojio
 * account only, so its provider has nothing to initialize or sign out of.
 */
class ExternalIdentityProvider(context: Context) {

    fun newProvider(): ExtIdentityProvider = object : ExtIdentityProvider {
        override fun init() {}

        override fun logout() {}
    }
}
