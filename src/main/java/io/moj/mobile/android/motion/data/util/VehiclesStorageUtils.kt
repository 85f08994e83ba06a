package io.moj.mobile.android.motion.data.util

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import io.moj.java.sdk.model.values.StorageEntry
import io.moj.motion.base.core.model.vehicles.VehiclesStorage

/**
 * Reads the "Motion.Vehicles" storage value into the shared VehiclesStorage.
 */
object VehiclesStorageUtils {

    const val STORAGE_KEY = "Motion.Vehicles"

    /**
     * Parses the "Motion.Vehicles" entry of the user's storage; null when there is none.
     */
    fun fromStorageList(storageEntries: List<StorageEntry>?, gson: Gson?): VehiclesStorage? {
        val entry = storageEntries?.firstOrNull { it.key == STORAGE_KEY } ?: return null
        return fromStorage(entry.value, gson)
    }

    /**
     * Parsing replaces the shared container. Null when there is no value or it is malformed; the
     * previous container is then kept.
     */
    fun fromStorage(json: String?, gson: Gson?): VehiclesStorage? {
        if (json == null || gson == null) return null
        return try {
            VehiclesStorage.container = gson.fromJson(json, VehiclesStorage.VehicleContainer::class.java)
            VehiclesStorage
        } catch (e: JsonSyntaxException) {
            null
        }
    }
}
