/*
 * Converts a DeviceConfiguration received by a DataCallback into a DeviceConfigurationLocal keyed
 * by the mojio id given at construction; the wrapped LoggingCallback is optional.
 */
package io.moj.mobile.android.motion.data.callback

import android.content.Context
import io.moj.java.sdk.model.values.DeviceConfiguration
import io.moj.mobile.android.motion.data.model.DeviceConfigurationLocal

class VehicleConfigurationDataPersistingCallback(
    context: Context,
    private val mojioId: String,
    wrapped: LoggingCallback<DeviceConfiguration>? = null
) :
    DataCallback<DeviceConfiguration, DeviceConfigurationLocal>(context, wrapped) {
    override fun onTransform(data: DeviceConfiguration): DeviceConfigurationLocal =
        DeviceConfigurationLocal(mojioId, data)
}
