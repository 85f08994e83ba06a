/*
 * Builds one AssetDeviceMap from vehicles, their stored decoration data and Mojio devices on the
 * loader's background thread. Because it extends AbstractLoader, the three URIs passed up are
 * watched for changes, and each change triggers a throttled reload.
 */
package io.moj.mobile.android.motion.data.loader

import android.content.Context
import com.google.gson.Gson
import io.moj.java.sdk.model.Mojio
import io.moj.java.sdk.model.Vehicle
import io.moj.mobile.android.motion.App
import io.moj.mobile.android.motion.data.model.AssetDeviceMap
import io.moj.mobile.android.motion.data.model.Storage
import io.moj.mobile.android.motion.data.util.ContentUri
import io.moj.mobile.android.motion.util.VehicleUtils
import nl.qbusict.cupboard.ProviderCompartment
import org.koin.android.ext.android.getKoin

/**
 * These URIs match the three sources read in loadInBackground. A source read there but not listed
 * here would not cause a reload when it changes.
 */
class AssetDeviceMapLoader(context: Context) : AbstractLoader<AssetDeviceMap>(
        context,
        ContentUri.forEntity(Vehicle::class.java),
        ContentUri.forEntity(Mojio::class.java),
        ContentUri.forEntityItem(Storage::class.java, "Motion.Vehicles")
) {
    /**
     * Both the ProviderCompartment and Gson come from Koin's root scope, so the application
     * context must be an App. Vehicles are decorated with the "Motion.Vehicles" storage entry
     * before the Mojio query runs. The result pairs the decorated vehicles with the unfiltered
     * Mojio list.
     */
    override fun loadInBackground(): AssetDeviceMap {
        // Obtain the ProviderCompartment instance from Koin
        val compartment: ProviderCompartment = (context.applicationContext as App).getKoin()._scopeRegistry.rootScope.get()
        // Query vehicles
        val vehicles = compartment.query(ContentUri.forEntity(Vehicle::class.java), Vehicle::class.java).list()
        // Retrieve storage
        val storage = compartment.get(ContentUri(Storage::class.java).id("Motion.Vehicles").toUri(), Storage::class.java)
        // Decorate vehicles with storage
        val decoratedVehicles = VehicleUtils.getDecoratedVehicles(getApp(context).getKoin()._scopeRegistry.rootScope.get<Gson>(), vehicles, storage)
        // Query mojios
        val mojios = compartment.query(ContentUri.forEntity(Mojio::class.java), Mojio::class.java).list()
        // Create and return the AssetDeviceMap from the queried data
        return AssetDeviceMap(decoratedVehicles, mojios)
    }

    /**
     * Throws ClassCastException if the application context is not an App.
     */
    private fun getApp(context: Context): App {
        return context.applicationContext as App
    }
}
