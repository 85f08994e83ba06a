/*
 * Maps each fuel alert choice to a stored key string and a display string, with lookup by key.
 */
package io.moj.mobile.android.motion.ui.settings.notifications.vehicle.v2

import io.moj.mobile.android.motion.R

enum class NotificationFuelType(val key: String, val nameResId: Int) {
    LOW_FUEL("Low", R.string.settings_notifications_fuel),
    SMART_FUEL("Smart", R.string.settings_notifications_smart_fuel);

    companion object {
        /**
         * Any null or unmatched key falls back to defaultSound, which is SMART_FUEL unless a
         * caller passes another default; matching is exact and case-sensitive.
         */
        fun fromKey(key: String?, defaultSound: NotificationFuelType = SMART_FUEL): NotificationFuelType {
            return values().firstOrNull { it.key == key } ?: defaultSound
        }
    }
}
