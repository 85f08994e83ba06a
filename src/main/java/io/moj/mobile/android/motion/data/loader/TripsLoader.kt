/*
 * Loads every Trip stored for one vehicle through the app's ProviderCompartment, newest first.
 */
package io.moj.mobile.android.motion.data.loader

import android.content.Context
import io.moj.java.sdk.model.Trip
import io.moj.mobile.android.motion.data.util.ContentUri
import io.moj.mobile.android.motion.util.extension.getApp
import io.moj.mobile.module.utility.android.io.db.Order
import nl.qbusict.cupboard.ProviderCompartment
import org.koin.android.ext.android.get

class TripsLoader(
    context: Context,
    private val vehicleId: String
) :
    AbstractLoader<List<Trip>>(context, ContentUri.forEntity(Trip::class.java)) {

    /**
     * Matches rows whose VehicleId equals vehicleId and sorts them by EndTimestamp descending, so
     * a trip that ended later comes before one that ended earlier; the query targets the same Trip
     * entity URI passed to AbstractLoader.
     */
    override fun loadInBackground(): List<Trip> =
        context.getApp().get<ProviderCompartment>().query(ContentUri.forEntity(Trip::class.java),
            Trip::class.java)
            .withSelection(SELECTION, vehicleId)
            .orderBy(ORDER_BY)
            .list()

    companion object {
        private val TAG = TripsLoader::class.java.simpleName
        private const val SELECTION = "VehicleId = ?"
        private val ORDER_BY = Order.descending("EndTimestamp")
    }
}
