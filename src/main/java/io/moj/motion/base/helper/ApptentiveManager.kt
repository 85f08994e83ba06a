/*
 * Connects the app to the Apptentive feedback SDK only when the brand's resource flag enables it.
 * The constructor reads that flag once. When it is on, the constructor registers the SDK with the
 * key and signature from resources and turns on encrypted storage. If a primary user is stored, it
 * then sends the app-opened event and attaches person data read from preferences. `engage` does
 * nothing when the flag is off, while `logout` always calls straight through to the SDK.
 */
package io.moj.motion.base.helper

import android.app.Application
import android.content.Context

import com.apptentive.android.sdk.Apptentive
import com.apptentive.android.sdk.ApptentiveConfiguration

import io.moj.motion.base.preferences.Preference

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Days

class ApptentiveManager(private val context: Context) {

    /**
     * Declared above `init` on purpose: Kotlin runs property initializers and `init` blocks in
     * textual order, so moving this below would leave it false when `init` reads it.
     */
    private val enabled = context.isApptentiveEnabled()
    init {
        // we don't want to send events if Apptentive is not enabled for brand
        if (enabled) {
            val bootstrapAppTentive = ApptentiveConfiguration(context.apptentiveKey(), context.apptentiveSignature())
            bootstrapAppTentive.setShouldEncryptStorage(true)
            // The cast requires that the passed context is the Application instance itself; an
            // Activity or other context throws ClassCastException here.
            Apptentive.register(context as Application, bootstrapAppTentive)
            val userId = Preference.PRIMARY_USER.getValue(context)
            // null if no user is signed in
            if (userId != null) {
                // `enabled` is already true on this path, so the event is always sent, and it goes
                // out before any person data is attached.
                engage(ApptentiveEvent.APP_OPENED)
                Apptentive.addCustomPersonData(ApptentiveAttribute.USER_ID.tag, userId)
                Preference.USER_EMAIL.getValue(context)?.let {
                    Apptentive.addCustomPersonData(ApptentiveAttribute.EMAIL.tag, it)
                }
                // A missing creation time defaults to 0, the epoch, so sign-up days then count
                // from 1970-01-01 and come out in the tens of thousands.
                val joinDate = Preference.USER_CREATED_ON_TIME.getLongValue(context, 0)
                Apptentive.addCustomPersonData(ApptentiveAttribute.SIGN_UP_DAYS.tag,
                        Days.daysBetween(DateTime(joinDate), DateTime.now(DateTimeZone.UTC)).days)
                Apptentive.addCustomPersonData(ApptentiveAttribute.ACTIVE_DEVICES.tag, Preference.CONNECTED_DEVICES_COUNT.getIntValue(context, 0))
                Preference.VEHICLE_STATUS.getValue(context)?.let {
                    Apptentive.addCustomPersonData(ApptentiveAttribute.VEHICLE_STATUS.tag, it)
                }
            }
        }
    }

    fun logout() {
        Apptentive.logout()
    }

    fun engage(event: ApptentiveEvent) {
        if (enabled) {
            Apptentive.engage(context, event.tag)
        }
    }
}
