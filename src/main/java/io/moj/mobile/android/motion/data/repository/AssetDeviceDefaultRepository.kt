/*
 * Exposes one live value built from three Uris: the Vehicle and Mojio tables and the Storage row
 * keyed by VehiclesStorageUtils.STORAGE_KEY. Any change under one of them makes
 * contentProviderValue run again, which re-reads all three. The vehicles and that storage row go
 * through VehicleUtils.getDecoratedVehicles before being paired with the devices.
 */
package io.moj.mobile.android.motion.data.repository

import android.content.Context
import com.google.gson.Gson
import io.moj.java.sdk.model.Mojio
import io.moj.java.sdk.model.Vehicle
import io.moj.mobile.android.motion.data.model.AssetDeviceMap
import io.moj.mobile.android.motion.data.model.Storage
import io.moj.mobile.android.motion.data.util.ContentUri
import io.moj.mobile.android.motion.data.util.VehiclesStorageUtils
import io.moj.mobile.android.motion.util.VehicleUtils
import io.moj.mobile.android.motion.util.livedata.ContentProviderLiveData
import nl.qbusict.cupboard.ProviderCompartment

/**
 * Reads the stored vehicles (decorated with the looks kept in the "Motion.Vehicles" storage item)
 * and devices through [cp].
 */
class AssetDeviceDefaultRepository(
    private val context: Context,
    private val cp: ProviderCompartment,
    private val gson: Gson
) : AssetDeviceRepository {

    /**
     * The application context's resolver is used, so the live data keeps no reference to a
     * shorter-lived context.
     */
    override fun getAssetDeviceMap(): ContentProviderLiveData<AssetDeviceMap> =
        object : ContentProviderLiveData<AssetDeviceMap>(
            context.applicationContext.contentResolver,
            ContentUri.forEntity(Vehicle::class.java),
            ContentUri.forEntity(Mojio::class.java),
            ContentUri.forEntityItem(Storage::class.java, VehiclesStorageUtils.STORAGE_KEY)
        ) {
            override val contentProviderValue: AssetDeviceMap
                get() {
                    val vehicles = cp.query(ContentUri.forEntity(Vehicle::class.java), Vehicle::class.java).list()
                    // One row, addressed by its storage key through the item Uri; it is passed on
                    // as read, even when no such row is stored.
                    val storage = cp.get(ContentUri.forEntityItem(Storage::class.java, VehiclesStorageUtils.STORAGE_KEY), Storage::class.java)
                    val mojios = cp.query(ContentUri.forEntity(Mojio::class.java), Mojio::class.java).list()
                    return AssetDeviceMap(VehicleUtils.getDecoratedVehicles(gson, vehicles, storage), mojios)
                }
        }
}
