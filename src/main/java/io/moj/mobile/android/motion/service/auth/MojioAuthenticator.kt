package io.moj.mobile.android.motion.service.auth

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context

import io.moj.java.sdk.Environment
import io.moj.java.sdk.auth.AccessToken
import io.moj.java.sdk.auth.Authenticator
import io.moj.java.sdk.logging.Log
import io.moj.java.sdk.model.User
import io.moj.mobile.android.motion.util.AccountUtils
import io.moj.motion.base.util.EnvironmentUtils

import java.util.concurrent.locks.ReentrantReadWriteLock

/**
 * Token store of the app, kept in Android's AccountManager under the app's account type
 * (R.string.app_authenticator_type).
 *
 * MojioClient stores the token of a login with setAccessToken before the user is known; it is held
 * in memory until [setUser] creates the account (named after the user's email) and stores it
 * there with its refresh token, expiry and environment. Afterwards every token goes to that
 * account. A stored token is only handed out for the environment it was issued in.
 */
class MojioAuthenticator(
    private val context: Context,
    private val environment: Environment?
) : Authenticator {

    private val accountManager: AccountManager = AccountManager.get(context)
    private val accountType: String = AccountUtils.getMojioAccountType(context)

    /**
     * Guards the account: reads and writes of the token take it here, and LogoutTask takes the
     * write lock while it removes the accounts.
     */
    private val readWriteLock = ReentrantReadWriteLock()

    /** Token of a login whose user has not been set yet. */
    private var pendingAccessToken: AccessToken? = null

    /** The phone number the user signed in or registered with, or last updated to. */
    var phoneNumber: String? = null
        @JvmName("storePhoneNumber") set

    /** Sets [phoneNumber], in the call form the add/update phone screen uses. */
    fun setPhoneNumber(phoneNumber: String?) {
        this.phoneNumber = phoneNumber
    }

    /**
     * Names (email addresses) of the accounts of the app's type on this device. Needs the
     * GET_ACCOUNTS permission on older Android versions; callers check it.
     */
    val emails: List<String>
        get() = accountManager.getAccountsByType(accountType).map { it.name }

    fun getReadWriteLock(): ReentrantReadWriteLock = readWriteLock

    override fun getAccessToken(): AccessToken? {
        readWriteLock.readLock().lock()
        try {
            pendingAccessToken?.let { return it }

            val account = getAccount() ?: return null

            // A token issued in another environment is not valid here
            if (accountManager.getUserData(account, KEY_ENVIRONMENT) != EnvironmentUtils.getKey(environment)) {
                return null
            }

            val refreshToken = accountManager.getUserData(account, KEY_REFRESH_TOKEN)
            // An invalidated token leaves its refresh token, with which the client gets a new one
            val token = accountManager.peekAuthToken(account, account.type)
                ?: return refreshToken?.let { AccessToken(null, it, 0L) }
            val expirationTimestamp = accountManager.getUserData(account, KEY_EXPIRES_TIMESTAMP)
                ?.toLongOrNull() ?: 0L
            return AccessToken(token, refreshToken, expirationTimestamp)
        } finally {
            readWriteLock.readLock().unlock()
        }
    }

    override fun setAccessToken(accessToken: AccessToken?) {
        readWriteLock.writeLock().lock()
        try {
            val account = getAccount()
            if (account == null || accessToken == null) {
                pendingAccessToken = accessToken
            } else {
                pendingAccessToken = null
                AccountUtils.storeAccessToken(context, account, accessToken, environment!!)
            }
        } finally {
            readWriteLock.writeLock().unlock()
        }
    }

    override fun invalidateAccessToken(accessToken: AccessToken?) {
        readWriteLock.writeLock().lock()
        try {
            if (accessToken == null) {
                return
            }
            if (pendingAccessToken?.accessToken == accessToken.accessToken) {
                pendingAccessToken = null
            }
            accountManager.invalidateAuthToken(accountType, accessToken.accessToken)
        } finally {
            readWriteLock.writeLock().unlock()
        }
    }

    /**
     * Called after a successful login or registration: creates the account of [user] and moves
     * the token of the login into it. The phone number is kept as the one the user's phone must
     * be verified with.
     */
    fun setUser(user: User?, phoneNumber: String?) {
        this.phoneNumber = phoneNumber

        val name = user?.emails?.firstOrNull()?.address ?: return

        readWriteLock.writeLock().lock()
        try {
            val account = Account(name, accountType)
            // false when the account exists already; it is then reused
            accountManager.addAccountExplicitly(account, null, null)
            Log.d(TAG, "Account set for user " + user.id)

            pendingAccessToken?.let {
                AccountUtils.storeAccessToken(context, account, it, environment!!)
                pendingAccessToken = null
            }
        } finally {
            readWriteLock.writeLock().unlock()
        }
    }

    /**
     * Forgets what is held in memory. The accounts themselves are removed by LogoutTask.
     */
    fun logout() {
        readWriteLock.writeLock().lock()
        try {
            pendingAccessToken = null
            phoneNumber = null
        } finally {
            readWriteLock.writeLock().unlock()
        }
    }

    private fun getAccount(): Account? = accountManager.getAccountsByType(accountType).firstOrNull()

    companion object {
        private val TAG = MojioAuthenticator::class.java.simpleName

        // The user data keys written by AccountUtils.storeAccessToken
        private const val KEY_REFRESH_TOKEN = "KEY_REFRESH_TOKEN"
        private const val KEY_EXPIRES_TIMESTAMP = "KEY_EXPIRES_TIMESTAMP"
        private const val KEY_ENVIRONMENT = "KEY_ENVIRONMENT"
    }
}
