package io.moj.mobile.android.motion.service.fcm

import android.content.Context
import android.os.AsyncTask

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.messaging.FirebaseMessaging

import io.moj.java.sdk.logging.Log
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.util.extension.getApp
import io.moj.mobile.module.utility.android.extension.TAG
import io.moj.motion.base.preferences.Preference
import io.moj.motion.libraries.zendeskIntegration.ZendeskIntegration
import io.intercom.android.sdk.push.IntercomPushClient

import java.io.IOException
import java.lang.ref.WeakReference

/**
 * Fetches the FCM tokens for the old and new sender IDs and stores them, together with
 * the matching Firebase installation IDs, in preferences.
 *
 * The Context is held through a WeakReference so that it isn't kept alive by this task.
 */
@Suppress("DEPRECATION")
class GetFirebaseTokensTask(context: Context) : AsyncTask<Void, Void, Void>() {
    private val contextRef: WeakReference<Context?> = WeakReference(context)

    override fun doInBackground(vararg params: Void?): Void? {
        try {
            // Runs the old sender ID first. It catches its own IOException, so this catch only
            // clears the new-sender instance ID.
            getTokenForOldSenderId()
            getTokenForNewSenderId()
        } catch (e: IOException) {
            Log.e(TAG, "Error getting new FCM token", e)
            val context = contextRef.get()
            // The cast picks the String overload of setValue. The value is cleared only if the
            // Context is still reachable.
            context?.let { Preference.FCM_INSTANCE_ID.setValue(context, null as String?) }
        }

        return null
    }

    @Suppress("DEPRECATION")
    private fun getTokenForNewSenderId(){
        // If the Context has already been collected, no token is requested.
        val context = contextRef.get()
        if (context != null){
            val fDefaultInstance = FirebaseMessaging.getInstance()
            val firebaseTokenTask = fDefaultInstance.token
            val firebaseInstallations = FirebaseInstallations.getInstance()
            // Both listeners run on the same token task. The first stores the token and
            // installation ID. The second forwards the token to Intercom and Zendesk. Each returns
            // early if the task failed.
            firebaseTokenTask
                    .addOnCompleteListener(FirebaseTokenOnCompleteListener(firebaseInstallations,true))
                    . addOnCompleteListener { task ->
                        if (!task.isSuccessful) {
                            return@addOnCompleteListener
                        }

                        // Send the token to Intercom if analytics is enabled
                        if (context.resources?.getBoolean(R.bool.app_analytics_enabled) == true) {
                            val client = IntercomPushClient()
                            client.sendTokenToIntercom(context.getApp(), task.result!!)
                        }

                        // Pass the FCM token from the new sender ID to Zendesk if a channel key is set
                        if(ZendeskIntegration.hasChannelKey()) {
                            val token = task.result
                            // A null token is not forwarded to Zendesk.
                            token?.let { ZendeskIntegration.updatePushNotificationToken(token) }
                        }

                    }
        }
    }
    @Suppress("DEPRECATION")
    private fun getTokenForOldSenderId() {
        try {
            val context = contextRef.get()
            if (context != null) {
                val fApp = try {
                    // This throws IllegalStateException when no app with this name was
                    // initialised. Returning then leaves the old-sender preferences unchanged.
                    FirebaseApp.getInstance(context.getString(R.string.firebase_old_sender_id_app_name))
                } catch (e: IllegalStateException) {
                    Log.e(TAG, "Error getting FirebaseApp for old senderId", e)
                    return
                }

                // This gets the messaging component bound to the named app rather than the default
                // app.
                val fInstance = fApp.get(FirebaseMessaging::class.java) as FirebaseMessaging
                val firebaseTokenTask = fInstance.token
                // Installations comes from the same named app, so the stored ID matches the old
                // sender.
                val firebaseInstallations = FirebaseInstallations.getInstance(fApp)
                firebaseTokenTask.addOnCompleteListener(FirebaseTokenOnCompleteListener(firebaseInstallations, false))
            }
        } catch (e: IOException) {
            Log.e(TAG, "Error getting FCM token for old senderId", e)
            val context = contextRef.get()
            context?.let { Preference.FCM_INSTANCE_ID_FOR_OLD_SENDER_ID.setValue(context, null as String?) }
        }
    }

    /**
     * @param firebaseApp FirebaseInstallations for  either the old or new sender ID
     * @param useNewSenderId Pass in whether we're using the old or new sender ID
     */
    @Suppress("DEPRECATION")
    private inner class FirebaseTokenOnCompleteListener(private val firebaseApp: FirebaseInstallations, useNewSenderId: Boolean)
        : OnCompleteListener<String> {
        private val instanceIdPref : Preference
        val firebaseUUIDPref: Preference

        //Store InstanceID, differentiating between old and new sender IDs
        init {
            instanceIdPref = if (useNewSenderId) {
                Preference.FCM_INSTANCE_ID
            } else {
                Preference.FCM_INSTANCE_ID_FOR_OLD_SENDER_ID
            }

            //Store FirebaseID separately, differentiating between old and new sender IDs
            firebaseUUIDPref = if (useNewSenderId) {
                Preference.FIREBASE_UUID
            } else {
                Preference.FIREBASE_UUID_FOR_OLD_SENDER_ID
            }
        }

        /**
         * A failed task leaves both preferences as they were.
         */
        override fun onComplete(task: Task<String>) {
            if (!task.isSuccessful) {
                return
            }
            val token = task.result

            // A missing token or one starting with "Error" is treated as a failure.
            if (token == null || token.startsWith("Error")) {
                Log.e(TAG, "Error getting FCM token", IOException(token))
                contextRef.get()?.let { instanceIdPref.setValue(it, null as String?) }
                return
            }

            // The callback may run after the Context is gone, in which case nothing is stored.
            val context = contextRef.get()
            if (context != null) {
                instanceIdPref.setValue(context, token)
                // The token is saved before the installation ID is fetched. If the ID lookup
                // fails, the previous UUID stays in place.
                firebaseApp.id.addOnCompleteListener { firebaseIdTask ->
                    if (!firebaseIdTask.isSuccessful) {
                        return@addOnCompleteListener
                    }
                    firebaseUUIDPref.setValue(context, firebaseIdTask.result)
                }
            }
        }
    }
}
