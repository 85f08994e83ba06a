package io.moj.mobile.android.motion.data.model

import com.google.gson.annotations.SerializedName
import io.moj.java.sdk.model.stream.Settings

/**
 * A vehicle's notification (activity) settings, stored under the vehicle's id.
 */
class VehicleActivitySettings(
    @SerializedName("Id")
    val vehicleId: String?,
    @SerializedName("Settings")
    val settings: Settings?
)
