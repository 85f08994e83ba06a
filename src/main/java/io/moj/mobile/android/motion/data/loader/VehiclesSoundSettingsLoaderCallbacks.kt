/*
 * To use it, build an instance with newInstance and a Listener and hand it to a LoaderManager.
 * onCreateLoader then makes the private loader, which reads the storage item in loadInBackground
 * and turns it into a map with StorageHelper. onLoadFinished passes each result, including null,
 * straight on to the listener.
 */
package io.moj.mobile.android.motion.data.loader

import android.content.Context
import android.os.Bundle
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import io.moj.mobile.android.motion.data.helper.StorageHelper
import io.moj.mobile.android.motion.data.model.Storage
import io.moj.mobile.android.motion.data.model.VehicleSound
import io.moj.mobile.android.motion.data.util.ContentUri
import io.moj.mobile.android.motion.util.extension.getApp
import nl.qbusict.cupboard.ProviderCompartment
import org.koin.android.ext.android.get

/**
 * Loads the notification sounds of all vehicles (vehicle id to sounds) from the stored
 * "Motion.Sound.Vehicles" item, again whenever it changes.
 */
class VehiclesSoundSettingsLoaderCallbacks private constructor(
    private val context: Context,
    private val listener: Listener
) : LoaderManager.LoaderCallbacks<MutableMap<String, VehicleSound>?> {

    /**
     * The loader id and args are ignored, so every call builds a loader for the same single
     * storage item.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<MutableMap<String, VehicleSound>?> =
        VehiclesSoundSettingsLoader(context)

    override fun onLoadFinished(loader: Loader<MutableMap<String, VehicleSound>?>, data: MutableMap<String, VehicleSound>?) {
        // Null when no sounds are stored yet.
        listener.onVehiclesSoundSettingsLoaded(data)
    }

    /**
     * Nothing to release: the callbacks keep no reference to the loaded map.
     */
    override fun onLoaderReset(loader: Loader<MutableMap<String, VehicleSound>?>) {}

    interface Listener {
        fun onVehiclesSoundSettingsLoaded(vehiclesSound: MutableMap<String, VehicleSound>?)
    }

    /**
     * Private, so it is only made through onCreateLoader; the only URI it watches is the one
     * storage item.
     */
    private class VehiclesSoundSettingsLoader(context: Context) :
        AbstractLoader<MutableMap<String, VehicleSound>?>(context, ContentUri.forEntityItem(Storage::class.java, STORAGE_KEY)) {

        override fun loadInBackground(): MutableMap<String, VehicleSound>? =
            context.getApp().run {
                // storage is null when the item was never stored, and it goes on to StorageHelper
                // as it is; this here is the app from run.
                val storage = get<ProviderCompartment>().get(ContentUri.forEntityItem(Storage::class.java, STORAGE_KEY), Storage::class.java)
                StorageHelper.getVehicleSoundMap(this, storage)
            }
    }

    companion object {
        private const val STORAGE_KEY = "Motion.Sound.Vehicles"

        /**
         * The constructor is private, so this is the only way to create the callbacks.
         */
        fun newInstance(context: Context, listener: Listener) = VehiclesSoundSettingsLoaderCallbacks(context, listener)
    }
}
