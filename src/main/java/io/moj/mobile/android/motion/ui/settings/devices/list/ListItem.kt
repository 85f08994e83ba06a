package io.moj.mobile.android.motion.ui.settings.devices.list

import androidx.annotation.StringRes
import io.moj.mobile.android.motion.data.model.AssetDeviceMap

/**
 * The rows of a vehicles-and-devices list.
 */
sealed class ListItem {

    /** A vehicle. */
    data class Asset(val asset: io.moj.mobile.android.motion.data.model.Asset) : ListItem()

    /** A device that is not in a vehicle yet. */
    data class Device(val device: io.moj.mobile.android.motion.data.model.Device) : ListItem()

    /** A section title. */
    data class HeaderItem(val title: String?) : ListItem()

    /** Explains what to do with the listed devices; the wording depends on [assetDeviceMap]. */
    data class InstructionItem(val title: String?, val assetDeviceMap: AssetDeviceMap) : ListItem()

    /** A button row, such as adding a device. */
    data class ButtonItem(@StringRes val titleResId: Int) : ListItem()
}
