package io.moj.mobile.android.motion.data.model

import io.moj.java.sdk.model.values.Location
import io.moj.mobile.android.motion.data.model.values.DisplayDetails

/**
 * Something the user tracks on the map. Every asset is a vehicle for now, so its id, location and
 * looks all come from the decorated vehicle.
 */
class Asset(val vehicle: DecoratedVehicle?) {

    val isVehicle: Boolean
        get() = vehicle != null

    val id: String?
        get() = vehicle?.vehicle?.id

    val location: Location?
        get() = vehicle?.vehicle?.location

    /** Id of the device plugged into the asset, if any. */
    val deviceId: String?
        get() = vehicle?.vehicle?.mojioId

    /** When the asset last reported, epoch milliseconds. */
    val lastContactTimeAsLong: Long?
        get() = vehicle?.vehicle?.lastContactTime

    val color: AssetColor
        get() = vehicle?.decoration?.color ?: AssetColor.DEFAULT

    /**
     * The pin colour and icon keys of the decoration; a new instance on each read, with no picture
     * set.
     */
    val displayDetails: DisplayDetails?
        get() = vehicle?.decoration?.let { decoration ->
            DisplayDetails(color = (decoration.color ?: AssetColor.DEFAULT).key, icon = decoration.model?.storageKey)
        }
}
