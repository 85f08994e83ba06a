/*
 * Connects LoaderManager to a listener for VehicleAggregate lists. onCreateLoader builds a
 * ListLoader limited by the given selection and sorted by DATE ascending, and each finished load
 * is passed on to the listener unchanged.
 */
package io.moj.mobile.android.motion.data.loader

import android.content.Context
import android.os.Bundle
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import io.moj.mobile.android.motion.data.model.VehicleAggregate
import io.moj.mobile.module.utility.android.io.db.Selection

class AggregationLoaderCallback(
        private val context: Context,
        private val aggregateSelection: Selection,
        private val listener: AggregationLoaderCallback.Listener
) : LoaderManager.LoaderCallbacks<List<VehicleAggregate>> {

    interface Listener {
        /**
         * Receives the list exactly as the loader delivered it, so implementations must handle
         * null.
         */
        fun onVehicleAggregateListLoaded(aggregations: List<VehicleAggregate>?)
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<List<VehicleAggregate>> {
        return ListLoader(context, VehicleAggregate::class.java)
                .withSelection(aggregateSelection)
                .withAscending(VehicleAggregate.DATE)
    }

    override fun onLoadFinished(loader: Loader<List<VehicleAggregate>>, data: List<VehicleAggregate>?) {
        listener.onVehicleAggregateListLoaded(data)
    }

    /**
     * Nothing is cleared on reset because this class never keeps the delivered list.
     */
    override fun onLoaderReset(loader: Loader<List<VehicleAggregate>>) {}

    companion object {

        /**
         * Gives the same result as calling the constructor directly.
         */
        fun newInstance(
                context: Context,
                aggregateSelection: Selection,
                listener: AggregationLoaderCallback.Listener
        ): AggregationLoaderCallback {
            return AggregationLoaderCallback(context, aggregateSelection, listener)
        }
    }
}
