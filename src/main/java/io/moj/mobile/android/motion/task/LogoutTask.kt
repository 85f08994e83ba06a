/*
 * Signs the user out in one background pass: it cancels network calls, unregisters push
 * transports, removes the accounts, and clears notifications, flagged preferences and cached
 * provider data before reporting to the callbacks. Callers build it with any number of callbacks,
 * may add more, and start it like any AsyncTask. onPreExecute and onPostExecute run on the main
 * thread around doInBackground, and the update service is told to restart last.
 */
package io.moj.mobile.android.motion.task

import android.accounts.AccountManager
import android.accounts.AuthenticatorException
import android.accounts.OperationCanceledException
import android.app.NotificationManager
import android.content.Context
import android.os.AsyncTask
import io.intercom.android.sdk.Intercom
import io.moj.java.sdk.logging.Log
import io.moj.mobile.android.motion.App
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.data.util.ContentUri
import io.moj.mobile.android.motion.service.auth.MojioAuthenticator
import io.moj.mobile.android.motion.util.AccountUtils
import io.moj.motion.base.core.ILogoutCallback
import io.moj.motion.base.preferences.Preference
import io.moj.motion.base.util.LocalTimeUtils
import nl.qbusict.cupboard.ProviderCompartment
import org.koin.android.ext.android.getKoin
import java.io.IOException
import java.util.Arrays

class LogoutTask(context: Context, vararg callbacks: ILogoutCallback) :
    AsyncTask<Void, Void, Void>() {

    private val app: App = context.applicationContext as App
    /**
     * The varargs are copied into a growable list so appendCallback can add entries before
     * onPostExecute iterates them.
     */
    private val callbacks: ArrayList<ILogoutCallback> = ArrayList(Arrays.asList(*callbacks))

    override fun onPreExecute() {
        // Cancelling on the main thread before the background work starts stops in-flight requests
        // as early as possible.
        app.getKoin().get<MojioClient>().cancelAll()
    }


    override fun doInBackground(vararg params: Void): Void? {

        // Unregister push notifications from Mojio service.
        try {
            // This is for backward-compatibility, in case we've registered the push token
            // using the old Sender ID.
            if (!Preference.FCM_INSTANCE_ID_FOR_OLD_SENDER_ID.getValue(app.applicationContext).isNullOrEmpty()) {
                // The inner try means a failed removal for the old sender id is only logged and
                // does not skip the removal for the current id; the outer catch covers only that
                // second call.
                try {
                    app.getKoin().get<MojioClient>()
                        .pushNotificationApi!!
                            .deleteTransport(
                                "gcm://" + Preference.FCM_INSTANCE_ID_FOR_OLD_SENDER_ID.getValue(
                                    app.applicationContext)).execute()
                } catch (e: IOException) {
                    Log.d(TAG,
                          "IOException while unregistering notifications from vehicle platform", e)
                }
            }

            if (!Preference.FCM_INSTANCE_ID.getValue(app.applicationContext).isNullOrEmpty()) {
                app.getKoin()
                    .get<MojioClient>()
                        .pushNotificationApi!!
                        .deleteTransport(
                                "gcm://" + Preference.FCM_INSTANCE_ID.getValue(
                                        app.applicationContext)).execute()
            }
        } catch (e: IOException) {
            Log.d(TAG,
                  "IOException while unregistering notifications from vehicle platform", e)
        }

        app.getKoin().deleteScope("filter")

        // A second cancel catches any call started since onPreExecute, before waiting for the
        // pending count to drain.
        app.getKoin().get<MojioClient>().cancelAll()

        // Wait for all the outstanding calls to be cancelled, but no longer than
        // CANCEL_SLEEP_THRESHOLD_MS.
        val cancellationSleepLimit = LocalTimeUtils.getCurrentLocalTime(
                app.getBaseContext()) + CANCEL_SLEEP_THRESHOLD_MS
        // The wait is bounded by CANCEL_SLEEP_THRESHOLD_MS: with 2000 ms and 150 ms sleeps, the
        // loop gives up after roughly 14 checks even if calls remain pending.
        while (app.getKoin().get<MojioClient>().getPendingCallCount() > 0) {
            if (LocalTimeUtils.getCurrentLocalTime(
                            app.getBaseContext()) > cancellationSleepLimit) {
                break
            }

            val pendingCallCount = app.getKoin().get<MojioClient>().getPendingCallCount()
            Log.v(TAG, "Waiting for all outstanding calls to be cancelled ($pendingCallCount remaining)...")
            try {
                Thread.sleep(CANCEL_SLEEP_MS)
            } catch (e: InterruptedException) {
                // An interruption only ends this wait early
            }

        }

        // Only allow one thread to remove account at a time
        val readWriteLock = app.getKoin().get<MojioAuthenticator>().getReadWriteLock()
        // Taking the authenticator's write lock keeps account removal exclusive. The finally block
        // releases it even if AccountManager throws.
        readWriteLock.writeLock().lock()
        val accountManager: AccountManager

        try {
            accountManager = AccountManager.get(app)

            val accounts = accountManager.getAccountsByType(
                AccountUtils.getMojioAccountType(app))
            if (accounts.isNotEmpty()) {
                for (account in accounts) {
                    // Accounts are removed one by one with no callback or handler. A failure on
                    // one is logged and the loop moves on to the next.
                    val future = accountManager.removeAccount(account, null, null)

                    // getResult() may block while a network request completes and must never
                    // be called from the main thread; this runs in the background, so block.
                    if (future != null) {
                        try {
                            future.getResult()

                        } catch (e: OperationCanceledException) {
                            Log.e(TAG, "Error getting AccountManager.removeAccount() future", e)
                        } catch (e: IOException) {
                            Log.e(TAG, "Error getting AccountManager.removeAccount() future", e)
                        } catch (e: AuthenticatorException) {
                            Log.e(TAG, "Error getting AccountManager.removeAccount() future", e)
                        }

                    }
                }
            }
        } finally {
            readWriteLock.writeLock().unlock()
        }

        // Cancel any stray notifications that may exist
        val notificationManager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // This clears every notification this app has posted, not only those tied to the account.
        notificationManager.cancelAll()

        app.getKoin().get<MojioAuthenticator>().logout()

        app.externalIdentityProvider.logout()

        val editor = Preference.getPrefs(app)!!.edit()
        // Stored keys are matched by substring, so any stored key that contains the key of a
        // preference flagged clearOnLogout is removed, not only exact matches.
        if (Preference.getPrefs(app) != null) {
            Preference.getPrefs(app)!!.all?.let {
                it.keys
                    .map { key ->
                        Preference.values().filter { it.clearOnLogout }
                                .firstOrNull { key.contains(it.key) }
                                ?.let {
                                    editor.remove(key)
                                }

                    }
            }
        }
        // Removals are queued on the editor and written together by this single apply call.
        editor.apply()

        // Passing a null selection and null arguments deletes every row under the provider's
        // content URI.
        app.getKoin().get<ProviderCompartment>().delete(ContentUri.forProvider(), null, null)

        val resources = app.getResources()
        // Intercom logout runs only when the analytics flag is enabled, and any exception from it
        // is logged so the rest of logout still completes.
        if (resources != null && resources.getBoolean(R.bool.app_analytics_enabled)) {
            // Log out from Intercom as well
            try {
                Intercom.client().logout()
            } catch (e: Exception) {
                Log.e(TAG, "Error logging out from Intercom", e)
            }

        }

        return null
    }


    /**
     * Callbacks run on the main thread in the order they were added, before the update service
     * manager, if present, is restarted.
     */
    override fun onPostExecute(nothing: Void?) {
        for (callback in callbacks) {
            callback.onLogout()
        }

        // Update service might still be bound, so make sure it knows that it
        // should restart.
        app.updateServiceManager?.restart()
    }

    /**
     * A callback appended after onPostExecute has run is never invoked.
     */
    fun appendCallback(callback: ILogoutCallback) {
        callbacks.add(callback)
    }

    companion object {
        private val TAG = LogoutTask::class.java!!.getSimpleName()

        private val CANCEL_SLEEP_MS: Long = 150
        private val CANCEL_SLEEP_THRESHOLD_MS: Long = 2000
    }
}
