/*
 * Turns a fetched polyline into a TripPolyline tagged with the trip id given at construction, for
 * DataCallback to handle; the wrapped callback defaults to null.
 */
package io.moj.mobile.android.motion.data.callback

import android.content.Context
import io.moj.java.sdk.model.values.Polyline
import io.moj.mobile.android.motion.data.model.TripPolyline

class PolylineDataPersistingCallback @JvmOverloads constructor(context: Context, private val tripId: String, wrapped: LoggingCallback<Polyline>? = null)
    : DataCallback<Polyline, TripPolyline>(context, wrapped) {

    override fun onTransform(data: Polyline): TripPolyline = TripPolyline(tripId, data)
}
