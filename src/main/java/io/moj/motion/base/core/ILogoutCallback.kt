package io.moj.motion.base.core

/**
 * Told when a logout has finished, that is once the account, its tokens and the local data of the
 * signed-in user are gone.
 */
interface ILogoutCallback {
    fun onLogout()
}
