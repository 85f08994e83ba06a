package io.moj.mobile.android.motion.data.model

import com.google.gson.annotations.SerializedName
import io.moj.java.sdk.model.values.Aggregate

/**
 * An aggregate of one measure of a vehicle (for example its daily average battery voltage), kept
 * with the vehicle and measure it belongs to. The constants are the column names to select and
 * order rows by.
 */
class VehicleAggregate : Aggregate() {

    @SerializedName(VEHICLE_ID)
    var vehicleId: String? = null

    @SerializedName(MEASURE)
    var measure: String? = null

    companion object {
        const val VEHICLE_ID = "VehicleId"
        const val MEASURE = "Measure"
        /** The end of the aggregated period, epoch milliseconds. */
        const val DATE = "EndDate"
    }
}
