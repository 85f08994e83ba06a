package io.moj.mobile.android.motion.data.callback

import android.content.Context
import io.moj.java.sdk.model.response.ListResponse
import io.moj.java.sdk.model.values.Aggregate
import io.moj.mobile.android.motion.data.model.VehicleAggregate
import io.moj.mobile.android.motion.ui.features.vehicles.overview.battery.CarStatusBatteryDetailFragment

/**
 * Stores the fetched aggregates of one measure (e.g. "Battery") of a vehicle as
 * [VehicleAggregate]s of that vehicle and measure, then hands the response on. [scope] is the
 * period the aggregates were asked for. Callers replace the rows stored before with withDelete.
 */
class AggregateDataPersistingCallback(
    private val vehicleId: String,
    private val measure: String,
    val scope: CarStatusBatteryDetailFragment.Scope,
    context: Context?,
    wrapped: LoggingCallback<ListResponse<Aggregate>>
) : DataCallback<ListResponse<Aggregate>, List<VehicleAggregate>>(context, wrapped) {

    override fun onTransform(data: ListResponse<Aggregate>): List<VehicleAggregate> =
        data.data.orEmpty().filterNotNull().map { aggregate ->
            VehicleAggregate().also {
                it.average = aggregate.average
                it.count = aggregate.count
                it.endDate = aggregate.endDate
                it.units = aggregate.units
                it.vehicleId = vehicleId
                it.measure = measure
            }
        }

}
