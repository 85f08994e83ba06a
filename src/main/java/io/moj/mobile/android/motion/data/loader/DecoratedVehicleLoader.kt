package io.moj.mobile.android.motion.data.loader

import android.content.Context
import com.google.gson.Gson
import io.moj.java.sdk.model.Vehicle
import io.moj.mobile.android.motion.data.model.DecoratedVehicle
import io.moj.mobile.android.motion.data.model.Storage
import io.moj.mobile.android.motion.data.util.ContentUri
import io.moj.mobile.android.motion.util.VehicleUtils
import io.moj.mobile.android.motion.util.extension.getApp
import nl.qbusict.cupboard.ProviderCompartment
import org.koin.android.ext.android.get

/**
 * Loads the stored vehicle [vehicleId] with the look the user chose for it (kept in the
 * "Motion.Vehicles" storage item), and loads it again when the vehicle or that item changes. No
 * id, or no such vehicle, gives null.
 */
class DecoratedVehicleLoader(
    context: Context,
    private val vehicleId: String?
) : AbstractLoader<DecoratedVehicle>(
    context,
    ContentUri.forEntity(Vehicle::class.java),
    ContentUri.forEntityItem(Storage::class.java, VEHICLES_STORAGE_KEY)
) {

    override fun loadInBackground(): DecoratedVehicle? {
        val id = vehicleId ?: return null
        val app = context.getApp()
        val compartment = app.get<ProviderCompartment>()
        val vehicle = compartment.query(ContentUri.forEntity(Vehicle::class.java), Vehicle::class.java)
            .withSelection(SELECTION, id)
            .get() ?: return null
        val storage = compartment.get(ContentUri.forEntityItem(Storage::class.java, VEHICLES_STORAGE_KEY), Storage::class.java)
        return VehicleUtils.getDecoratedVehicle(app.get<Gson>(), vehicle, storage)
    }

    companion object {
        private const val SELECTION = "Id = ?"
        private const val VEHICLES_STORAGE_KEY = "Motion.Vehicles"
    }
}
