/*
 * Reconciles the locally stored vehicles with a fetched vehicle list and fills in missing
 * addresses for offline vehicles. onTransform passes the response through unchanged. onBackground
 * deletes stored vehicles whose id is absent from the response and collects DTCs for each vehicle.
 * For offline vehicles with no formatted address, it either copies the stored address when the
 * location timestamp is unchanged or reverse-geocodes the coordinates. The response object is
 * changed in place and returned.
 */
package io.moj.mobile.android.motion.data.callback

import android.content.Context
import io.moj.java.sdk.logging.Log
import io.moj.java.sdk.model.Vehicle
import io.moj.java.sdk.model.response.ListResponse
import io.moj.java.sdk.model.values.Address
import io.moj.mobile.android.motion.data.util.ContentUri
import io.moj.mobile.android.motion.util.LocationUtils
import io.moj.mobile.android.motion.util.collectDTCs
import io.moj.mobile.android.motion.util.extension.app
import io.moj.mobile.module.utility.android.location.AndroidGeocoder
import io.moj.mobile.module.utility.android.validation.SanityUtils
import io.moj.motion.base.core.model.vehicles.VehicleState
import nl.qbusict.cupboard.ProviderCompartment
import org.koin.android.ext.android.getKoin
import java.io.IOException
import java.util.Locale

class GetVehiclesDataPersistingCallback(
        val context: Context?,
        callback: LoggingCallback<ListResponse<Vehicle>>
) : DataCallback<ListResponse<Vehicle>, ListResponse<Vehicle>>(context, callback, true) {

    companion object {
        private val TAG = GetVehiclesDataPersistingCallback::class.java.simpleName
    }

    /**
     * Identity transform, so the value DataCallback works with is the same response object that
     * onBackground changes.
     */
    override fun onTransform(data: ListResponse<Vehicle>): ListResponse<Vehicle> = data

    override fun onBackground(data: ListResponse<Vehicle>): ListResponse<Vehicle> {
        // With a null context nothing is deleted or enriched, and data comes back untouched.
        context?.let { context ->
            val vehicles = data.data
            val cupboard = context.app.getKoin().get<ProviderCompartment>()
            val containerUri = ContentUri.forEntity(Vehicle::class.java)
            // Read once, before any deletion; the later address lookup searches this same
            // snapshot.
            val dbVehicles = cupboard.query(containerUri, Vehicle::class.java).list()
            // Stored vehicles whose id matches no response id, e.g. stored A, B, C and fetched A,
            // C gives B; each stored vehicle is checked against the whole response list.
            val vehiclesToRemove = dbVehicles.filterNot { dbVehicle ->
                vehicles.any { vehicle -> vehicle.id == dbVehicle.id }
            }

            vehiclesToRemove.forEach { vehicle ->
                cupboard.delete(ContentUri.forEntityItem(Vehicle::class.java, vehicle.id), vehicle)
            }

            vehicles.forEach { vehicle ->
                vehicle.collectDTCs(context)

                // Only vehicles classified as OFFLINE get address enrichment; all others keep
                // whatever address the response carried.
                if (VehicleState.fromVehicle(vehicle) == VehicleState.OFFLINE) {
                    val location = vehicle.location
                    val address = location?.address
                    val formattedAddress = address?.formattedAddress

                    // Enrichment needs both a missing or empty formatted address and a non-null
                    // location to read coordinates and a timestamp from.
                    if (formattedAddress.isNullOrEmpty() && SanityUtils.isNull(location).not()) {
                        // Reuse the stored address if the location has not changed, otherwise reverse-geocode it
                        val dbVehicle = dbVehicles.find {
                            // The id alone is not enough: a different timestamp means the stored
                            // address may describe an earlier position.
                            vehicle.id == it.id &&
                                    SanityUtils.isNull(it.location).not() &&
                                    vehicle.location.timestamp == it.location.timestamp
                        }

                        val dbVehicleFormattedAddress: String? = dbVehicle?.location
                                ?.address
                                ?.formattedAddress

                        if (dbVehicleFormattedAddress.isNullOrEmpty().not()) {
                            // A new Address carrying only the formatted string replaces whatever
                            // address object the response had.
                            vehicle.location.address = Address().apply {
                                this.formattedAddress = dbVehicleFormattedAddress
                            }
                        } else {
                            val geocoder = AndroidGeocoder(context, Locale.getDefault())

                            try {
                                // Asks for at most one result for the vehicle's coordinates,
                                // converted to Double.
                                val addresses = geocoder.getFromLocation(vehicle.location.lat.toDouble(),
                                        vehicle.location.lng.toDouble(), 1)

                                // An empty result leaves the address unset.
                                if (addresses.isNotEmpty()) {
                                    val addressFromResult: android.location.Address = addresses[0]
                                    vehicle.location.address = Address().apply {
                                        this.formattedAddress = LocationUtils.getFormattedAddress(addressFromResult)
                                    }
                                }
                            } catch (ioException: IOException) {
                                // Both failures are logged and swallowed, so one vehicle's failed
                                // lookup does not stop the loop; that vehicle keeps its empty
                                // address.
                                Log.e(TAG, "IOException from reverse geocoding Vehicle location", ioException)
                            } catch (illegalArgumentException: IllegalArgumentException) {
                                Log.e(TAG, "IllegalArgumentException from reverse geocoding Vehicle location", illegalArgumentException)
                            }
                        }
                    }
                }
            }
        }

        // The same instance that was passed in, now possibly with filled addresses.
        return data
    }
}
