package io.moj.mobile.android.motion.data.model

import com.google.gson.annotations.SerializedName
import io.moj.java.sdk.model.stream.Settings
import java.lang.reflect.Modifier

/**
 * A vehicle's notification (activity) settings, stored under the vehicle's id: the [Settings]
 * fetched for the vehicle, copied into this object.
 */
class VehicleActivitySettings(
    @SerializedName("Id")
    val vehicleId: String?,
    settings: Settings?
) : Settings() {

    init {
        // Every setting of the fetched object is copied, so this object reads like it.
        if (settings != null) {
            for (field in Settings::class.java.declaredFields) {
                if (Modifier.isStatic(field.modifiers)) continue
                field.isAccessible = true
                field.set(this, field.get(settings))
            }
        }
    }
}
