package io.moj.mobile.android.motion.data.repository.vehicles

import com.google.gson.Gson
import io.moj.java.sdk.Resource
import io.moj.java.sdk.model.Vehicle
import io.moj.mobile.android.motion.App
import io.moj.mobile.android.motion.data.callback.DataPersistingCallback
import io.moj.mobile.android.motion.data.callback.EmptyCallback
import io.moj.mobile.android.motion.data.callback.StorageUpdateDataPersistingCallback
import io.moj.mobile.android.motion.data.model.Storage
import io.moj.mobile.android.motion.data.util.ContentUri
import io.moj.mobile.android.motion.data.util.VehiclesStorageUtils
import io.moj.mobile.android.motion.util.extension.await
import io.moj.motion.base.core.model.vehicles.VehiclesStorage
import io.moj.motion.base.preferences.Preference
import io.moj.motion.data.api.V1Api
import io.moj.motion.data.api.V2Api
import io.moj.mobile.module.utility.android.io.network.NetworkException
import nl.qbusict.cupboard.ProviderCompartment

/**
 * Fetches vehicles through [v2Api] and the vehicles' looks through [v1Api] (the user's storage);
 * both are stored locally once fetched. Without a fetch, the stored copy in [cp] is used.
 */
class VehicleDefaultRepository(
    private val app: App,
    private val gson: Gson,
    private val cp: ProviderCompartment,
    private val v2Api: V2Api,
    private val v1Api: V1Api,
) : VehicleRepository {

    override suspend fun getVehicle(vehicleId: String): Vehicle =
        v2Api.getVehicle(vehicleId).await(
            gson = gson,
            callback = DataPersistingCallback(app, javaClass.simpleName, "GetVehicle")
        )

    /**
     * Reads the storage item from the server (and stores it); when the user has none there, or no
     * primary user is known, the stored copy is read.
     */
    override suspend fun getVehicleImage(vehicleId: String): VehiclesStorage.Vehicle.VehicleImage? {
        val userId = Preference.PRIMARY_USER.getValue(app)
        val json = if (userId != null) {
            try {
                v1Api.getStorageValue(Resource.USER.path, userId, VehiclesStorageUtils.STORAGE_KEY).await(
                    gson = gson,
                    callback = StorageUpdateDataPersistingCallback(
                        app,
                        VehiclesStorageUtils.STORAGE_KEY,
                        EmptyCallback(app, javaClass.simpleName, "GetVehiclesStorage")
                    )
                )
            } catch (e: NetworkException) {
                storedVehiclesStorage()
            }
        } else {
            storedVehiclesStorage()
        }
        return VehiclesStorageUtils.fromStorage(json, gson)?.getVehicle(vehicleId)?.vehicleImage
    }

    private fun storedVehiclesStorage(): String? =
        cp.get(ContentUri.forEntityItem(Storage::class.java, VehiclesStorageUtils.STORAGE_KEY), Storage::class.java)?.value
}
