/*
 * Wraps the Zendesk Messaging SDK for the app. initializeMessaging starts the SDK with a channel
 * key from the injected KeysProvider, and its success callback sets a private flag that login and
 * logout check before acting. Login registers the current FCM token for push, then signs an HS256
 * JWT from the messaging app id and secret so Zendesk can identify the user. The push helpers pass
 * FCM message data to the SDK and translate its verdict into this object's own enum.
 */
package io.moj.motion.libraries.zendeskIntegration

import android.content.Context

import com.google.firebase.messaging.FirebaseMessaging

import io.jsonwebtoken.Jwts
import io.jsonwebtoken.SignatureAlgorithm
import io.jsonwebtoken.security.Keys
import io.moj.java.sdk.logging.Log
import io.moj.mobile.module.utility.android.extension.TAG
import io.moj.motion.util.providers.KeysProvider

import org.koin.core.KoinComponent
import org.koin.core.inject

import zendesk.android.FailureCallback
import zendesk.android.SuccessCallback
import zendesk.android.Zendesk
import zendesk.messaging.android.DefaultMessagingFactory
import zendesk.messaging.android.push.PushNotifications
import zendesk.messaging.android.push.PushResponsibility as ZendeskPushResponsibility

/**
 * Integrates Zendesk Messaging into app
 */
object ZendeskIntegration: KoinComponent {

    /**
     * Resolved lazily by Koin on first access, so Koin must be started before any method here
     * reads keys.
     */
    private val keysProvider: KeysProvider by inject()

    fun hasChannelKey(): Boolean {
        return keysProvider.getZendeskChannelKey() != null
    }

    fun initializeMessaging(context: Context) {
        val channelKey = keysProvider.getZendeskChannelKey()
        // Without a channel key, initialization is skipped and the flag stays false, so login and
        // logout later return early.
        if (channelKey !== null) {
            Zendesk.initialize(
                context,
                channelKey,
                SuccessCallback {
                    Log.i(TAG, "Initialization successful")
                    // The SDK reports success asynchronously, so calls made before this callback
                    // runs still see the flag as false.
                    initialized = true
                },
                FailureCallback { error -> Log.e(TAG, "Initialization failed", error) },
                DefaultMessagingFactory()
            )
        }
    }


    /**
     * Show Zendesk messaging screen
     * @param context: valid Activity's context
     * */
    fun showMessaging(context: Context) {
        if (!initialized) {
            Log.e(TAG, "Zendesk is not initialized, cannot show messaging")
        }
        Zendesk.instance.messaging.showMessaging(context)
    }

    fun login(userId: String, firstName: String?, lastName: String?, email: String?) {
        if (!initialized) {
            Log.i(TAG, "Zendesk is not initialized, thus won't login Zendesk user")
            return
        }

        // register the current FCM token with Zendesk
        val firebaseMessaging = FirebaseMessaging.getInstance()
        // The token arrives asynchronously, so the push registration may complete after loginUser
        // below has already been called.
        firebaseMessaging.token.addOnSuccessListener{ token ->
            updatePushNotificationToken(token)
        }

        val appId = keysProvider.getZendeskMessagingAppId()
        val appSecret = keysProvider.getZendeskMessagingAppSecret()
        // If either the app id or the secret is missing, no user login happens, though the push
        // token is still registered above.
        if (appId !== null && appSecret !== null) {
            // Blank values become null: firstName "Ann" and lastName null give "Ann " trimmed to
            // "Ann", while both null give " ", which trims to blank and becomes null.
            val jwt = createJWT(userId, email?.takeIf { it.isNotBlank() }, "${firstName ?: ""} ${lastName ?: ""}".trim().takeIf { it.isNotBlank() }, appId, appSecret)
            Zendesk.instance.loginUser(jwt,
                SuccessCallback {
                    Log.i(TAG, "Successfully login Zendesk user")
                },
                FailureCallback { error ->
                    Log.e(TAG, "Error happened while trying to login Zendesk user", error)
                })
        }
    }

    fun logout() {
        if (!initialized) {
            Log.i(TAG, "Zendesk is not initialized, thus won't logout Zendesk user")
            return
        }
        Zendesk.instance.logoutUser(
            SuccessCallback {
                Log.i(TAG, "Successfully logout Zendesk user")
            },
            FailureCallback { error ->
                Log.e(TAG, "Error happened while trying to logout Zendesk user", error)
            })
    }

    fun pushShouldBeDisplayed(messageData: Map<String, String>) = mapToOwn(PushNotifications.shouldBeDisplayed(messageData))

    fun displayNotification(context: Context, messageData: Map<String,String>) {
        PushNotifications.displayNotification(context, messageData)
    }

    fun updatePushNotificationToken(fcmToken: String) {
        PushNotifications.updatePushNotificationToken(fcmToken)
    }

    /**
     * The app id goes into the kid header and the secret's UTF-8 bytes form the HMAC key;
     * hmacShaKeyFor throws if those bytes are shorter than 32.
     */
    private fun createJWT(id: String, email: String?, name: String?, kid: String, secret: String): String {
        val headers = mapOf(
            "alg" to "HS256",
            "typ" to "JWT",
            "kid" to kid
        )
        val claims = mapOf(
            "external_id" to id,
            "scope" to "user",
            "name" to name,
            "email" to email,
        )
        val signatureAlgorithm = SignatureAlgorithm.HS256

        return Jwts.builder()
            .setHeader(headers)
            .addClaims(claims)
            .setExpiration(null)
            .signWith(Keys.hmacShaKeyFor(secret.toByteArray(Charsets.UTF_8)), signatureAlgorithm)
            .compact()
    }

    /**
     * The when covers every SDK value, so a new SDK value breaks compilation here instead of
     * slipping through.
     */
    private fun mapToOwn(pushResponsibility: ZendeskPushResponsibility) = when (pushResponsibility) {
        ZendeskPushResponsibility.MESSAGING_SHOULD_DISPLAY -> PushResponsibility.MESSAGING_SHOULD_DISPLAY
        ZendeskPushResponsibility.MESSAGING_SHOULD_NOT_DISPLAY -> PushResponsibility.MESSAGING_SHOULD_NOT_DISPLAY
        ZendeskPushResponsibility.NOT_FROM_MESSAGING -> PushResponsibility.NOT_FROM_MESSAGING
    }

    /**
     * Set to true only by the initialization success callback and never reset to false.
     */
    private var initialized = false

    /**
     * Lets callers act on push routing without depending on the SDK's own enum type.
     */
    enum class PushResponsibility {
        MESSAGING_SHOULD_DISPLAY,
        MESSAGING_SHOULD_NOT_DISPLAY,
        NOT_FROM_MESSAGING
    }
}
