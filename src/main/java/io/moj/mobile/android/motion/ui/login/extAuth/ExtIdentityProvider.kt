package io.moj.mobile.android.motion.ui.login.extAuth

/**
 * An external identity provider the user can sign in with besides the Mojio account. The App
 * initializes it at start and LogoutTask signs out of it on logout.
 */
interface ExtIdentityProvider {

    fun init()

    fun logout()
}
