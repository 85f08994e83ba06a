/*
 * Reads one vehicle's sound settings from the Storage row whose id is Motion.Sound.Vehicles.
 */
package io.moj.mobile.android.motion.data.loader

import android.content.Context
import io.moj.mobile.android.motion.data.helper.StorageHelper
import io.moj.mobile.android.motion.data.model.Storage
import io.moj.mobile.android.motion.data.model.VehicleSound
import io.moj.mobile.android.motion.data.util.ContentUri
import io.moj.mobile.android.motion.util.extension.getApp
import io.moj.mobile.module.utility.android.io.db.Selection
import nl.qbusict.cupboard.ProviderCompartment
import org.koin.android.ext.android.get

class VehicleSoundSettingsLoader(
    context: Context,
    private val vehicleId: String
) : AbstractLoader<VehicleSound?>(context, ContentUri.forEntityItem(Storage::class.java, "Motion.Sound.Vehicles")) {

    /**
     * run makes the app the receiver, so both the Koin get and StorageHelper use it. The single
     * matching Storage row is turned into a map keyed by vehicle id, and the result is null when
     * that map is null or has no entry for vehicleId.
     */
    override fun loadInBackground(): VehicleSound? =
        context.getApp().run {
            val vehicleSoundSettings = get<ProviderCompartment>().query(ContentUri.forEntity(Storage::class.java),
                Storage::class.java)
                .withSelection(Selection.equals("Id"), "Motion.Sound.Vehicles").get()
            val vehicleSoundMap = StorageHelper.getVehicleSoundMap(this, vehicleSoundSettings)
            vehicleSoundMap?.get(vehicleId)
        }
}
