package io.moj.mobile.android.motion.data.model

/**
 * An asset and/or device with the state of their connection. Either side may be missing: a
 * device that is not plugged into an asset has no asset.
 */
class DeviceConnection(
    val asset: Asset?,
    val device: Device?,
    val connectionState: ConnectionState
) {

    /**
     * Declared from the least to the most connected, so sorting by state in descending order puts
     * connected entries first.
     */
    enum class ConnectionState {
        UNPLUGGED,
        CONNECTING,
        ACQUIRING_LOCATION,
        CONNECTED
    }
}
