/*
 * Supplies client IDs, secrets and keys for several services, each getter returning a fixed string
 * unless that string equals "null". The two Mojio getters treat a "null" value as fatal and throw,
 * while every other getter treats it as optional and returns Kotlin null, so callers of those must
 * handle absence. The getters share no state and can be called in any order.
 */
package io.moj.motion.util.providers

/**
 * Provides the service keys; a value equal to the string "null" counts as missing.
 */
class DefaultKeysProvider : KeysProvider {

    override fun getMojioClientId(): String {
        // Only the exact four-character text "null" counts as missing; an empty or blank string
        // would still be returned as a value.
        val isGHProperty = "YOUR_MOJIO_CLIENT_ID" == "null"

        val mojioClientIdPropertyHasValue = !isGHProperty

        return if (mojioClientIdPropertyHasValue) {
            "YOUR_MOJIO_CLIENT_ID"
        } else {
            // The client ID is mandatory, so a missing value stops the caller rather than passing
            // on an absent credential.
            throw IllegalStateException("Mandatory data is missing")
        }
    }

    override fun getMojioClientSecret(): String {
        val isGHProperty = "YOUR_MOJIO_CLIENT_SECRET" == "null"

        val mojioClientSecretPropertyHasValue = !isGHProperty

        return if (mojioClientSecretPropertyHasValue) {
            "YOUR_MOJIO_CLIENT_SECRET"
        } else {
            // Same rule as the client ID: the secret has no optional fallback.
            throw IllegalStateException("Mandatory data is missing")
        }
    }

    override fun getIntercomClientId(): String? {
        val isGHProperty = "YOUR_INTERCOM_CLIENT_ID" == "null"

        val intercomClientIdPropertyHasValue = !isGHProperty

        return if (intercomClientIdPropertyHasValue) {
            "YOUR_INTERCOM_CLIENT_ID"
        } else {
            // From here on each getter returns null for a missing value, so the caller decides
            // whether the feature can run without it.
            null
        }
    }

    override fun getIntercomClientSecret(): String? {
        val isGHProperty = "YOUR_INTERCOM_CLIENT_SECRET" == "null"

        val intercomClientSecretPropertyHasValue = !isGHProperty

        return if (intercomClientSecretPropertyHasValue) {
            "YOUR_INTERCOM_CLIENT_SECRET"
        } else {
            null
        }
    }

    override fun getZendeskChannelKey(): String? {
        val isGHProperty = "YOUR_ZENDESK_CHANNEL_KEY" == "null"

        val zendeskChannelKeyPropertyHasValue = !isGHProperty

        return if (zendeskChannelKeyPropertyHasValue) {
            "YOUR_ZENDESK_CHANNEL_KEY"
        } else {
            null
        }
    }

    override fun getZendeskMessagingAppId(): String? {
        val isGHProperty = "YOUR_ZENDESK_MESSAGING_APP_ID" == "null"

        val zendeskMessagingAppIdPropertyHasValue = !isGHProperty

        return if (zendeskMessagingAppIdPropertyHasValue) {
            "YOUR_ZENDESK_MESSAGING_APP_ID"
        } else {
            null
        }
    }

    override fun getZendeskMessagingAppSecret(): String? {
        val isGHProperty = "YOUR_ZENDESK_MESSAGING_APP_SECRET" == "null"

        val zendeskMessagingAppSecretPropertyHasValue = !isGHProperty

        return if (zendeskMessagingAppSecretPropertyHasValue) {
            "YOUR_ZENDESK_MESSAGING_APP_SECRET"
        } else {
            null
        }
    }

    override fun getFirebaseAppId(): String? {
        val isGHProperty = "YOUR_FIREBASE_APP_ID" == "null"

        val firebaseAppIdPropertyHasValue = !isGHProperty

        return if (firebaseAppIdPropertyHasValue) {
            "YOUR_FIREBASE_APP_ID"
        } else {
            null
        }
    }

    /**
     * Follows the same pattern: the literal below is returned whenever it differs from "null".
     */
    override fun getFirebaseApiKey(): String? {
        val isGHProperty = "YOUR_FIREBASE_API_KEY" == "null"

        val firebaseApiKeyPropertyHasValue = !isGHProperty

        return if (firebaseApiKeyPropertyHasValue) {
            "YOUR_FIREBASE_API_KEY"
        } else {
            null
        }
    }
}
