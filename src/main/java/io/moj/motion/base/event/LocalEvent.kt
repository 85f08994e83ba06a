/*
 * Maps each app-wide event to its broadcast action string and converts between events and Intents.
 * The vehicle overload stores the vehicle id as an extra under a private key.
 */
package io.moj.motion.base.event

import android.content.Intent

enum class LocalEvent(val action: String) {
    SESSION_EXPIRED("generic.EVENT_SESSION_EXPIRED"),

    NETWORK_FAILURE("generic.NETWORK_FAILURE"),

    NETWORK_SUCCESS("generic.NETWORK_SUCCESS"),

    INTERNET_AVAILABLE("generic.INTERNET_AVAILABLE"),

    INTERNET_UNAVAILABLE("generic.INTERNET_UNAVAILABLE");

    companion object {
        /**
         * Scans every constant in turn. Returns null when no constant uses the given action
         * string.
         */
        fun fromAction(action: String): LocalEvent? {
            return LocalEvent.values().find { action == it.action }
        }

        fun newLocalBroadcastIntent(event: LocalEvent): Intent {
            return Intent(event.action)
        }

        fun newLocalBroadcastIntent(event: LocalEvent, vehicleId: String): Intent {
            val intent = newLocalBroadcastIntent(event)
            intent.putExtra(EXTRA_VEHICLE_ID, vehicleId)
            return intent
        }

        private const val EXTRA_VEHICLE_ID = "EXTRA_VEHICLE_ID"
    }
}
