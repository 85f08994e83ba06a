package io.moj.mobile.android.motion.data.model

import com.google.gson.annotations.SerializedName
import io.moj.java.sdk.model.values.DeviceConfiguration

/**
 * A device's configuration, stored under the id of the Mojio it belongs to.
 */
class DeviceConfigurationLocal(
    @SerializedName("Id")
    val mojioId: String?,
    @SerializedName("Configuration")
    val configuration: DeviceConfiguration?
)
