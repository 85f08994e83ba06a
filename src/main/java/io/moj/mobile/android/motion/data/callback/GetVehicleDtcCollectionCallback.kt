package io.moj.mobile.android.motion.data.callback

import android.content.Context
import io.moj.java.sdk.model.Vehicle
import io.moj.mobile.android.motion.App
import io.moj.mobile.android.motion.util.collectDTCs

/**
 * Stores a fetched vehicle with its diagnostic codes collected (its own codes plus those built
 * from its oil, battery and other readings, see [collectDTCs]), then hands the response on once
 * it is stored.
 */
class GetVehicleDtcCollectionCallback(
    context: Context,
    private val app: App,
    wrapped: LoggingCallback<Vehicle>
) : DataCallback<Vehicle, Vehicle>(context, wrapped, true) {

    override fun onTransform(data: Vehicle): Vehicle = data

    override fun onBackground(data: Vehicle): Vehicle {
        data.collectDTCs(app)
        return data
    }
}
