/*
 * Keeps per-account values in the Android AccountManager. Tokens and the environment are written
 * together by storeAccessToken, and a database key is written and read under the user-data key
 * KEY_DATABASE_KEY. Two accounts compare equal by name and type, and the account type is read from
 * a string resource.
 */
package io.moj.mobile.android.motion.util

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context

import io.moj.java.sdk.Environment
import io.moj.java.sdk.auth.AccessToken
import io.moj.java.sdk.logging.Log
import io.moj.mobile.android.motion.R
import io.moj.motion.base.util.EnvironmentUtils

object AccountUtils {

    private val TAG = AccountUtils::class.java.simpleName

    /**
     * Two nulls count as equal, and one null against one non-null never does; otherwise both name
     * and type must match, so the same name under two types gives false.
     */
    fun areAccountsEqual(accountA: Account?,
                         accountB: Account?): Boolean {
        return if (accountA == null) {
            accountB == null
        } else accountB != null && accountA.name == accountB.name && accountA.type == accountB.type
    }

    fun getMojioAccountType(context: Context): String {
        return context.getString(R.string.app_authenticator_type)
    }

    /**
     * The access token is stored as the auth token with the account's own type as the token type;
     * the expiry timestamp is turned into a string because user data holds only strings.
     */
    fun storeAccessToken(context: Context,
                         account: Account,
                         token: AccessToken,
                         environment: Environment) {
        // get account manager
        val accountManager = AccountManager.get(context)

        // update account with auth token
        accountManager.setAuthToken(account, account.type, token.accessToken)

        // update account with refresh token
        accountManager.setUserData(account, "KEY_REFRESH_TOKEN", token.refreshToken)

        // update account with expiration time
        accountManager.setUserData(account, "KEY_EXPIRES_TIMESTAMP",
                token.expirationTimestamp.toString())

        // update account with environment
        accountManager.setUserData(account, "KEY_ENVIRONMENT", EnvironmentUtils.getKey(environment))
    }

    fun storeDatabaseKey(context: Context?,
                         account: Account?,
                         key: String?) {
        if (context == null || account == null)
            return

        // Writes only when the given key is null or nothing is stored yet, so a stored key is kept
        // when a different non-null key is passed, and a null key is always written through.
        val currentKey = getDatabaseKey(context, account)
        if (key == null || currentKey == null) {
            Log.d(TAG, "New Database Key")
            AccountManager.get(context).setUserData(account, "KEY_DATABASE_KEY", key)
        }
    }

    fun getDatabaseKey(context: Context?, account: Account?): String? {
        return if (context == null || account == null) null else AccountManager.get(context).getUserData(
                account, "KEY_DATABASE_KEY")
    }
}
