/*
 * Supplies the SDK a device ID that is made once as a random UUID and stored in the DEVICE_ID
 * preference, so later calls return that stored value.
 */
package io.moj.mobile.android.motion.data

import android.content.Context
import io.moj.java.sdk.auth.DeviceIdProvider
import io.moj.motion.base.preferences.Preference
import java.util.UUID

class DefaultDeviceIdProvider(context: Context) : DeviceIdProvider {
    /**
     * Holding the application context keeps the provider from pinning the caller's context.
     */
    private val context: Context = context.getApplicationContext()

    override fun getId(): String {
        var id: String? = Preference.DEVICE_ID.getValue(context)
        if (id == null) {
            id = UUID.randomUUID().toString()
            Preference.DEVICE_ID.setValue(context, id)
        }
        return id
    }
}
